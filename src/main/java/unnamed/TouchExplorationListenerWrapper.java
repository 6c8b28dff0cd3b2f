/*
 * Forwards each platform touch-exploration change to the wrapped callback. equals and hashCode are
 * based on that callback, so removing a listener works with any wrapper of the same callback.
 */
package unnamed;

import android.view.accessibility.AccessibilityManager;

/**
 * Adapts a TouchExplorationCallback to the platform listener. Two wrappers of the same callback are
 * equal, so a fresh wrapper can remove the one registered earlier.
 */
public final class TouchExplorationListenerWrapper implements AccessibilityManager.TouchExplorationStateChangeListener {
    /**
     * Must not be null: forwarding, equals and hashCode all call it directly.
     */
    public final TouchExplorationCallback callback;

    public TouchExplorationListenerWrapper(TouchExplorationCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onTouchExplorationStateChanged(boolean enabled) {
        callback.onTouchExplorationStateChanged(enabled);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TouchExplorationListenerWrapper)) {
            return false;
        }
        // Equality follows the callback's own equals, and hashCode below matches it, as hash-based
        // collections need.
        return callback.equals(((TouchExplorationListenerWrapper) obj).callback);
    }

    @Override
    public int hashCode() {
        return callback.hashCode();
    }
}
