/*
 * Stand-in for the start of the glue-creation engine (see TextureEngine here), which no served
 * package provides. It checks only what the stand-in engine needs: a work area on external app
 * storage for the build.
 */
package unnamed;

import android.content.Context;

public final class PackageInstaller {
    public static void prepare(Context context) throws Exception {
        if (context.getExternalCacheDir() == null && context.getExternalFilesDir("glue_work") == null) {
            throw new Exception("Bộ nhớ ngoài không sẵn sàng");
        }
    }
}
