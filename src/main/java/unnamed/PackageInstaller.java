package unnamed;

import android.content.Context;

import java.io.File;

/**
 * Start-up check of the glue-creation engine: the build needs a work area on external app
 * storage, the offline project folder and the saved-mod library. Throws with a user-facing
 * message when one of them is unavailable.
 */
public final class PackageInstaller {
    private PackageInstaller() {
    }

    public static void prepare(Context context) throws Exception {
        File workDir = context.getExternalCacheDir();
        if (workDir == null) {
            workDir = context.getExternalFilesDir("glue_work");
        }
        if (workDir == null) {
            throw new Exception("Bộ nhớ ngoài không sẵn sàng");
        }
        GlueEditorUtils.getProjectDir(context);
        ModStorage.libraryDir(context);
    }
}
