package unnamed;

import android.app.Activity;

import java.io.File;

/** Game-file access on Android 11 and later. */
public final class ScopedStorage {
    private ScopedStorage() {
    }

    /** Copies the game's glue bundle with this 3-digit code to dest; returns its file name. */
    public static String copyBundle(Activity activity, boolean isMax, String bundleCode, File dest) throws Exception {
        return StorageInstaller.findBundleName(activity, isMax, bundleCode, dest);
    }

    public static void copyFile(File source, File dest) throws Exception {
        ShizukuModInstaller.copyFile(source, dest);
    }
}
