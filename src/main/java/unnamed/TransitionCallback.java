/*
 * Abstract listener whose two hooks Transition.start and Transition.end call, in the order
 * listeners were added.
 */
package unnamed;

/**
 * Told when a Transition starts and when it finishes.
 */
public abstract class TransitionCallback {
    public abstract void onStart(Transition transition);

    public abstract void onFinish(Transition transition);
}
