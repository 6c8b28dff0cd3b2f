package unnamed;

import android.animation.ValueAnimator;

/**
 * Kind 0 drives the icon's alpha. Any other kind sets scaleX and scaleY to the same value.
 */
public final class FadeScaleUpdateListener implements android.animation.ValueAnimator.AnimatorUpdateListener
{
    public final int kind;
    public final ClearIconDelegate owner;

    public FadeScaleUpdateListener(ClearIconDelegate in_ref, int i)
    {
        kind = i;
        owner = in_ref;
    }

    public final void onAnimationUpdate(ValueAnimator valueanimator)
    {
        IconDelegate delegate;
        float f;
        switch (kind)
        {
        default:
            delegate = owner;
            delegate.getClass();
            // The animator must produce Float values, or this cast throws.
            f = ((Float)valueanimator.getAnimatedValue()).floatValue();
            delegate.iconView.setScaleX(f);
            delegate.iconView.setScaleY(f);
            return;

        case 0:
            break;
        }
        delegate = owner;
        delegate.getClass();
        f = ((Float)valueanimator.getAnimatedValue()).floatValue();
        delegate.iconView.setAlpha(f);
    }
}
