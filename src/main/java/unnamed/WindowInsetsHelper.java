package unnamed;

import android.view.Window;

import androidx.annotation.RequiresApi;

/**
 * Window calls for Android 11 (API 30) and up. Despite their names both methods set whether the
 * window's content is laid out inside the system bars (decorFitsSystemWindows), which is what
 * StorageInstaller.setLightStatusBar does on older versions with the layout flags.
 */
@RequiresApi(30)
public final class WindowInsetsHelper {
    public static void setLightStatusBarV30(Window window, boolean decorFitsSystemWindows) {
        window.setDecorFitsSystemWindows(decorFitsSystemWindows);
    }

    public static void setLightStatusBarV35(Window window, boolean decorFitsSystemWindows) {
        window.setDecorFitsSystemWindows(decorFitsSystemWindows);
    }
}
