/*
 * Holds the two references AttachStateChangeHandler needs so it can remove the global layout
 * listener from the same tree observer it was added to.
 */
package unnamed;

import android.view.ViewTreeObserver;

/**
 * Popup state that AttachStateChangeHandler (default kind) cleans up when the anchor is detached:
 * the observer the layout listener was added to, and that listener.
 */
public class StandardMenuWindow {
    public ViewTreeObserver treeObserver;
    public ViewTreeObserver.OnGlobalLayoutListener layoutListener;
}
