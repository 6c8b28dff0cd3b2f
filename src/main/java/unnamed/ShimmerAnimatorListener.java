/*
 * Passes each animation frame's progress to the shimmer layout's setProgress, which moves the
 * band.
 */
package unnamed;

import android.animation.ValueAnimator;

import com.solnolia.skinff.ShimmerFrameLayout;

/**
 * Animator listener for the loading skeleton. Kind 2 moves the shimmer band to the animated
 * fraction and redraws.
 */
public final class ShimmerAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final ShimmerFrameLayout shimmer;
    public final int kind;

    public ShimmerAnimatorListener(ShimmerFrameLayout shimmer, int kind) {
        this.shimmer = shimmer;
        this.kind = kind;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        Object value = animation.getAnimatedValue();
        // A Float animated value is used directly; any other value, including null, falls back to
        // the animator's fraction in the range 0 to 1.
        float fraction = value instanceof Float ? (Float) value : animation.getAnimatedFraction();
        shimmer.setProgress(fraction);
    }
}
