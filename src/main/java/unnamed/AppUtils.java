/*
 * Two static helpers for the Shizuku app. One opens Shizuku or its store listing, trying each way
 * in turn. The other reports whether Shizuku has granted this app its permission, and treats any
 * library failure as no permission.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import rikka.shizuku.Shizuku;

/**
 * Small helpers around the Shizuku app.
 */
public final class AppUtils {
    public static final String SHIZUKU_PACKAGE = "moe.shizuku.privileged.api";

    /**
     * Opens Shizuku when it is installed, otherwise its store page so it can be installed.
     */
    public static void openShizuku(Activity activity) {
        try {
            // Returns null when the package is not installed or has no launcher activity; the code
            // then goes on to the store.
            Intent launch = activity.getPackageManager().getLaunchIntentForPackage(SHIZUKU_PACKAGE);
            if (launch != null) {
                // Starts Shizuku in its own task instead of on top of this app's task.
                launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(launch);
                return;
            }
        } catch (Throwable ignored) {
        }
        try {
            // The market: link needs a store app. If no app handles it, startActivity throws and
            // the web listing is tried next.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + SHIZUKU_PACKAGE)));
        } catch (Throwable e) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + SHIZUKU_PACKAGE)));
            } catch (Throwable ignored) {
                // Shown only after all three launch attempts have failed.
                ToastHelper.show(activity, "Không mở được Shizuku", 2);
            }
        }
    }

    /**
     * False while the Shizuku binder is missing, because the library then cannot be asked.
     */
    public static boolean hasShizukuPermission() {
        try {
            // Compared against the platform's PERMISSION_GRANTED constant; any other result counts
            // as not granted.
            return Shizuku.checkSelfPermission() == PackageManager.PERMISSION_GRANTED;
        } catch (Throwable e) {
            return false;
        }
    }
}
