/*
 * Applies each animation frame's Float value to the owner's icon view. Kind 0 sets its alpha; any
 * other kind sets both X and Y scale to that value, so 0.5f draws the icon at half size.
 */
package unnamed;

import android.animation.ValueAnimator;

public final class FadeScaleUpdateListener implements ValueAnimator.AnimatorUpdateListener
{
    public final int kind;
    public final ClearIconDelegate owner;

    public FadeScaleUpdateListener(ClearIconDelegate owner, int kind)
    {
        this.kind = kind;
        this.owner = owner;
    }

    public final void onAnimationUpdate(ValueAnimator valueAnimator)
    {
        IconDelegate delegate;
        float f;
        switch (kind)
        {
        default:
            delegate = owner;
            delegate.getClass();
            // The animator must produce float values; any other animated type fails this cast.
            f = ((Float)valueAnimator.getAnimatedValue()).floatValue();
            delegate.iconView.setScaleX(f);
            delegate.iconView.setScaleY(f);
            return;

        case 0:
            break;
        }
        delegate = owner;
        delegate.getClass();
        f = ((Float)valueAnimator.getAnimatedValue()).floatValue();
        delegate.iconView.setAlpha(f);
    }
}
