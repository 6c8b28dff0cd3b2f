package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * One listener with two modes chosen by kind: 0 tracks transition animators, 1 completes an insets
 * animation.
 */
public final class AnimatorCleanupListener extends AnimatorListenerAdapter {
    public final int kind;
    public final Object owner;
    public final Object target;

    public AnimatorCleanupListener(SceneTransition transition, MapStorage runningAnimators) {
        super();
        this.kind = 0;
        this.owner = transition;
        this.target = runningAnimators;
    }

    public AnimatorCleanupListener(InsetsAnimation animation, View view) {
        super();
        this.kind = 1;
        this.target = animation;
        this.owner = view;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        switch (this.kind) {
            // Undoes the start bookkeeping: drops the animator from the running map and the
            // transition's current list.
            case 0:
                ((MapStorage) this.target).remove(animator);
                ((SceneTransition) this.owner).currentAnimators.remove(animator);
                break;
            default:
                ((InsetsAnimation) this.target).impl.setFraction(1.0F);
                InsetsAnimationDispatcher.dispatchOnEnd((View) this.owner);
        }
    }

    @Override
    public void onAnimationStart(Animator animator) {
        switch (this.kind) {
            case 0:
                ((SceneTransition) this.owner).currentAnimators.add(animator);
                break;
            default:
                super.onAnimationStart(animator);
        }
    }
}
