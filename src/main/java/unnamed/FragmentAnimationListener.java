package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import androidx.fragment.app.FragmentManager;

import java.util.Objects;

/**
 * Work at animation end is posted to the container rather than run inside the animation callback.
 */
public final class FragmentAnimationListener implements Animation.AnimationListener
{
    public final androidx.fragment.app.r operation;
    public final ViewGroup container;
    public final View animatingView;
    public final androidx.fragment.app.d fragment;

    public FragmentAnimationListener(View animatingView, ViewGroup container, androidx.fragment.app.d fragment, androidx.fragment.app.r operation) {
        this.operation = operation;
        this.container = container;
        this.animatingView = animatingView;
        this.fragment = fragment;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // Posting defers the follow-up until the animation framework has finished this callback.
        this.container.post(new PostedRunnable(this, 2));
        if (FragmentManager.isLoggingEnabled(2)) {
            Objects.toString(this.operation);
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        if (FragmentManager.isLoggingEnabled(2)) {
            Objects.toString(this.operation);
        }
    }
}
