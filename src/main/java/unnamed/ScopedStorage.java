/*
 * Copies one glue bundle out of the game's data folder using shell commands run through
 * ToolsHelper. copyBundle checks the code, confirms the folder exists, lists it to find exactly
 * one matching name, reads that file into dest and rejects an empty copy. Each failure is thrown
 * as an Exception with a user-facing message.
 */
package unnamed;

import android.app.Activity;

import java.io.File;

/** Game-file access on Android 11 and later, where only the shell user (Shizuku) reaches Android/data. */
public final class ScopedStorage {
    /**
     * Copies the game's only glue bundle with this 3-digit code to dest, read through Shizuku;
     * returns its file name.
     */
    public static String copyBundle(Activity activity, boolean isMax, String bundleCode, File dest) throws Exception {
        // The code must be exactly three digits, such as "042", and it is also used to match the
        // bundle name.
        if (!bundleCode.matches("[0-9]{3}")) throw new Exception("Mã bom keo không hợp lệ");
        String dir = ShizukuModInstaller.gameRootPath(isMax) + "/" + ShizukuModInstaller.BUNDLE_DIR;
        // exec returns the shell exit status; a nonzero result from the test means the folder is
        // absent.
        if (ToolsHelper.exec("[ -d " + ToolsHelper.quote(dir) + " ]", null, null, null) != 0) {
            throw new Exception("Hãy mở game tải đủ tài nguyên trước");
        }
        String name = null;
        for (String line : ToolsHelper.runShell("ls " + ToolsHelper.quote(dir)).split("\n")) {
            if (GlueEditorUtils.isOptionalBundleName(line.trim(), bundleCode)) {
                // A second match fails the copy rather than choosing one of the bundles.
                if (name != null) throw new Exception("Có nhiều bundle bom keo, hãy cập nhật game");
                name = line.trim();
            }
        }
        if (name == null) throw new Exception("Không tìm thấy tài nguyên bom keo");
        ToolsHelper.shellReadFile(dir + "/" + name, dest);
        // A copy that is missing or empty is deleted and rejected.
        if (!dest.isFile() || dest.length() <= 0) {
            dest.delete();
            throw new Exception("Bundle bom keo không hợp lệ");
        }
        return name;
    }

    public static void copyFile(File source, File dest) throws Exception {
        ShizukuModInstaller.copyFile(source, dest);
    }
}
