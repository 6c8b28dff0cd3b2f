/*
 * Records each view's insets listener in ViewCompatCache and installs it through ViewCompat.
 * forceApply goes through ViewInsetsRequester.
 */
package unnamed;

import android.view.View;

import java.lang.ref.WeakReference;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;

/**
 * Window-insets helpers (AndroidX ViewCompat). setInsetsListener installs the listener that pads a
 * screen for the system bars; forceApply asks for a new insets pass.
 */
public final class ViewInsetsCompat {

    /**
     * A null listener removes the view's cache entry and clears the listener on the view. Only the
     * map update holds the lock; the ViewCompat call runs after it is released.
     */
    public static void setInsetsListener(View view, OnApplyWindowInsetsListener listener) {
        synchronized (ViewCompatCache.cache) {
            if (listener == null) {
                ViewCompatCache.cache.remove(view);
            } else {
                ViewCompatCache.cache.put(view, new WeakReference<>(listener));
            }
        }
        ViewCompat.setOnApplyWindowInsetsListener(view, listener);
    }

    public static void forceApply(View view) {
        ViewInsetsRequester.request(view);
    }
}
