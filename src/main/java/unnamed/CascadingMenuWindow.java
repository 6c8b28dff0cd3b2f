package unnamed;

import android.view.ViewTreeObserver;

/**
 * Popup state that AttachStateChangeHandler (kind 0) cleans up when the anchor is detached: the
 * observer the layout listener was added to, and that listener.
 */
public class CascadingMenuWindow {
    public ViewTreeObserver treeObserver;
    public ViewTreeObserver.OnGlobalLayoutListener layoutListener;
}
