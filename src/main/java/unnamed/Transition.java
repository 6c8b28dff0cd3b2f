/*
 * Runs a list of animators as one unit and tells TransitionCallback listeners when it starts and
 * finishes. runAnimators tells start, then gives each animator a one-shot end listener that counts
 * pendingAnimators down; the last end calls end.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import java.util.ArrayList;

/**
 * A set of animators run as one unit. Listeners hear start when runAnimators begins and finish
 * once every animator has ended (at once when there are none).
 */
public class Transition {
    public final ArrayList<TransitionCallback> listeners = new ArrayList<>();
    public final ArrayList<Animator> animators = new ArrayList<>();
    /**
     * Number of animators still running in the current run. It is set to the full count before any
     * animator starts.
     */
    public int pendingAnimators;

    public void addListener(TransitionCallback listener) {
        listeners.add(listener);
    }

    public void removeListener(TransitionCallback listener) {
        listeners.remove(listener);
    }

    public void start() {
        // A copy, since listeners may remove themselves while being told.
        for (TransitionCallback listener : new ArrayList<>(listeners)) {
            listener.onStart(this);
        }
    }

    public void end() {
        for (TransitionCallback listener : new ArrayList<>(listeners)) {
            listener.onFinish(this);
        }
    }

    public void runAnimators() {
        start();
        if (animators.isEmpty()) {
            end();
            return;
        }
        pendingAnimators = animators.size();
        for (Animator animator : animators) {
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Removed after its first end, so a later run does not count this animator
                    // twice.
                    animation.removeListener(this);
                    if (--pendingAnimators == 0) {
                        end();
                    }
                }
            });
            // The count is already set before the first start, so an animator that ends at once
            // only lowers it.
            animator.start();
        }
    }
}
