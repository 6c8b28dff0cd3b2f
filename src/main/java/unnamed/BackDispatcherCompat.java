/*
 * Wraps the platform predictive-back API. It finds a DrawerLayout's dispatcher, turns a Runnable
 * into a back callback, and registers or unregisters that callback at overlay priority. Callers
 * keep the dispatcher and callback objects and pass the same pair to both calls.
 */
package unnamed;

import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import androidx.drawerlayout.widget.DrawerLayout;

import java.util.Objects;

public abstract class BackDispatcherCompat {
    /**
     * Returns null when the view has no dispatcher to reach, for example before it is attached to
     * a window.
     */
    public static OnBackInvokedDispatcher findBackDispatcher(DrawerLayout view) { return view.findOnBackInvokedDispatcher(); }

    public static OnBackInvokedCallback createBackCallback(final Runnable action) {
        Objects.requireNonNull(action);
        // The Runnable is checked first, so a null action fails here rather than when back is
        // pressed.
        return new BackCallbackWrapper(action, 2);
    }

    /**
     * PRIORITY_OVERLAY makes this callback run ahead of default-priority ones.
     */
    public static void registerBackCallback(Object dispatcher, Object callback) { ((OnBackInvokedDispatcher) dispatcher).registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_OVERLAY, (OnBackInvokedCallback) callback); }
    /**
     * Pass the same callback object that was registered, or nothing is removed.
     */
    public static void unregisterBackCallback(Object dispatcher, Object callback) { ((OnBackInvokedDispatcher) dispatcher).unregisterOnBackInvokedCallback((OnBackInvokedCallback) callback); }
}
