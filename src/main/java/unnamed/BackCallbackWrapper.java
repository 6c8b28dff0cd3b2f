/*
 * Adapts OnBackInvokedCallback to a Runnable. kind is stored but never read in onBackInvoked.
 */
package unnamed;

import android.window.OnBackInvokedCallback;

/**
 * Platform back callback that runs one action when back is invoked. kind only tells the creators
 * apart; every kind runs the action.
 */
public final class BackCallbackWrapper implements OnBackInvokedCallback {
    public final Runnable action;
    public final int kind;

    public BackCallbackWrapper(Runnable action, int kind) {
        this.action = action;
        this.kind = kind;
    }

    @Override
    public void onBackInvoked() {
        // Runs the action on every back invocation, whatever the kind.
        action.run();
    }
}
