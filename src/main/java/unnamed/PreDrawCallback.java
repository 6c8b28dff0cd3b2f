package unnamed;

import android.view.View;

import androidx.core.view.OneShotPreDrawListener;

/**
 * Runs an action once, just before the view's next draw.
 */
public final class PreDrawCallback {
    public static OneShotPreDrawListener add(View view, Runnable runnable) {
        return OneShotPreDrawListener.add(view, runnable);
    }
}
