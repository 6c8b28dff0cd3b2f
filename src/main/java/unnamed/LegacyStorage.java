package unnamed;

import android.app.Activity;

import java.io.File;

/** Game-file access before Android 11 (storage permission, or the SAF tree on Android 10). */
public final class LegacyStorage {
    public static String copyBundle(Activity activity, boolean isMax, String bundleCode, File dest) throws Exception {
        return StorageInstaller.findBundleName(activity, isMax, bundleCode, dest);
    }
}
