/*
 * Wraps one animation in an AnimationSet that keeps a child view in its container's view
 * transition, then calls endViewTransition once the animation has ended or no frame has been drawn
 * for a whole post cycle. Each frame sets needsRun. The run loop, started by the constructor's
 * post, keeps reposting while a frame has arrived since the previous run.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Transformation;

import androidx.core.view.OneShotPreDrawListener;

public final class DelayedAnimationSet extends AnimationSet
    implements Runnable
{
    public final View child;
    public final ViewGroup container;
    public boolean detached;
    public boolean finished;
    public boolean needsRun;

    public DelayedAnimationSet(Animation animation, ViewGroup viewgroup, View view)
    {
        super(false);
        needsRun = true;
        container = viewgroup;
        child = view;
        addAnimation(animation);
        container.post(this);
    }

    public final boolean getTransformation(long currentTime, Transformation transformation)
    {
        needsRun = true;
        if (finished)
        {
            // After the animation ends, keeps reporting more frames until run has ended the view
            // transition, then stops.
            return !detached;
        }
        if (!super.getTransformation(currentTime, transformation))
        {
            finished = true;
            // The pre-draw listener calls run on the next draw, and since finished is now set,
            // that run ends the transition.
            OneShotPreDrawListener.add(container, this);
        }
        return true;
    }

    public final boolean getTransformation(long currentTime, Transformation transformation, float scale)
    {
        needsRun = true;
        if (finished)
        {
            return !detached;
        }
        if (!super.getTransformation(currentTime, transformation, scale))
        {
            finished = true;
            OneShotPreDrawListener.add(container, this);
        }
        return true;
    }

    public final void run()
    {
        // Keep re-posting while the animation is still producing frames.
        if (!finished && needsRun)
        {
            needsRun = false;
            container.post(this);
            return;
        } else
        {
            container.endViewTransition(child);
            detached = true;
            return;
        }
    }
}
