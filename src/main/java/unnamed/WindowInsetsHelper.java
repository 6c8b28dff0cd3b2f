/*
 * Sets, through Window.setDecorFitsSystemWindows, whether the window's decor fits the system
 * windows. false lets the content draw behind the system bars.
 */
package unnamed;

import android.view.Window;

import androidx.annotation.RequiresApi;

/**
 * Window calls for Android 11 (API 30) and up: whether the window's content is laid out inside
 * the system bars, which StorageInstaller.setDecorFitsSystemWindows sets on older versions with
 * the layout flags.
 */
@RequiresApi(30)
public final class WindowInsetsHelper {
    public static void setDecorFitsSystemWindowsV30(Window window, boolean decorFitsSystemWindows) {
        window.setDecorFitsSystemWindows(decorFitsSystemWindows);
    }

    /**
     * Same call as the V30 method.
     */
    public static void setDecorFitsSystemWindowsV35(Window window, boolean decorFitsSystemWindows) {
        window.setDecorFitsSystemWindows(decorFitsSystemWindows);
    }
}
