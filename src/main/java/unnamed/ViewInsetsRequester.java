/*
 * Thin forwarders to ViewCompat.requestApplyInsets and to ViewInsetsCompat.setInsetsListener, so
 * listeners set here also land in the cache.
 */
package unnamed;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;

/**
 * Asks a view for a new window-insets pass (request, requestInsets).
 */
public final class ViewInsetsRequester {

    public static void request(View view) {
        ViewCompat.requestApplyInsets(view);
    }

    /**
     * Same as request.
     */
    public static void requestInsets(View view) {
        request(view);
    }

    public static void setOnApplyWindowInsetsListener(View view, OnApplyWindowInsetsListener listener) {
        ViewInsetsCompat.setInsetsListener(view, listener);
    }
}
