/*
 * Prepares each screen before its layout is set: it initializes KeyManager, then makes the window
 * edge-to-edge with transparent system bars.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.view.Window;

import androidx.core.view.WindowCompat;

/**
 * Start-up for every screen, before setContentView: the licence state is loaded, and the window
 * draws behind the status and navigation bars; each screen's insets listener pads its content.
 */
public final class AppBootstrap {

    public static void init(Activity activity) {
        // Runs first, so the licence state loads even when the activity has no window.
        KeyManager.init(activity);
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        // With false, content lays out under the status and navigation bars, and the transparent
        // colours below let it show through them.
        WindowCompat.setDecorFitsSystemWindows(window, false);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
    }

    /**
     * An alias for init.
     */
    public static void apply(Activity activity) {
        init(activity);
    }
}
