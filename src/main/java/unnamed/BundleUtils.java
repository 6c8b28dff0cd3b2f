/*
 * Static helpers for the game-folder install and restore flow. findPackageDir locates the game
 * package folder inside an extracted mod. listBundleFiles names the game files a bundle replaces.
 * The backup methods map those relative paths into filesDir/.bundle_backup/<variant>, using
 * normalizePath everywhere, so a path always lands inside the backup folder or throws.
 * cleanupBundles removes backups after a restore and prunes the folders this leaves empty.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Helpers for installing into and restoring the game's data folder. Backups of the game's
 * original files live in the app's private folder filesDir/.bundle_backup/<ff|ffmax>, with the
 * same relative paths as inside Android/data/<game package>.
 */
public final class BundleUtils {
    /**
     * Thin wrappers over the AndroidX permission helpers.
     */
    public static int checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * The folder named after the game package inside an extracted mod ZIP (at the top, or below
     * wrapper folders such as Android/data), the shallowest one first; null when there is none.
     */
    public static File findPackageDir(File root, String pkg) {
        // Returns null for a null root or a non-folder. A root that is itself named pkg is
        // returned at once.
        if (root == null || !root.isDirectory()) return null;
        if (pkg.equals(root.getName())) return root;
        // Breadth-first search, so root/pkg wins over root/Android/data/pkg, and the first match
        // at the shallowest depth is returned.
        ArrayDeque<File> queue = new ArrayDeque<>();
        queue.add(root);
        while (!queue.isEmpty()) {
            File[] children = queue.poll().listFiles();
            // listFiles returns null for an unreadable folder; that branch is skipped and the
            // search goes on.
            if (children == null) continue;
            for (File child : children) {
                if (!child.isDirectory()) continue;
                if (pkg.equals(child.getName())) return child;
                queue.add(child);
            }
        }
        return null;
    }

    /**
     * The game files, relative to the game's data folder, that make up one bundle.
     */
    public static List<String> listBundleFiles(String bundleName) {
        // Always a single, immutable entry: BUNDLE_DIR joined with the bundle name.
        return Collections.singletonList(ShizukuModInstaller.BUNDLE_DIR + "/" + bundleName);
    }

    /**
     * The folder holding the backups of the game's original files for one game variant.
     */
    public static File getBundleDir(Activity activity, boolean max, List<String> files) throws Exception {
        // Example: for max it is filesDir/.bundle_backup/ffmax.
        File dir = new File(new File(activity.getFilesDir(), ".bundle_backup"), max ? "ffmax" : "ff");
        // isDirectory is checked first because mkdirs returns false for a folder that already
        // exists.
        if (!dir.isDirectory() && !dir.mkdirs())
            throw new Exception("Không tạo được thư mục sao lưu");
        return dir;
    }

    /**
     * True when a non-empty backup exists for every one of the files.
     */
    public static boolean hasAllBundles(Activity activity, boolean max, List<String> files) throws Exception {
        // An empty list counts as "no backup", so nothing to restore is never reported as
        // complete.
        if (files.isEmpty()) return false;
        File dir = getBundleDir(activity, max, files);
        for (String name : files) {
            File backup = new File(dir, normalizePath(name));
            // A zero-length backup counts as missing, so a truncated copy does not pass.
            if (!backup.isFile() || backup.length() <= 0) return false;
        }
        return true;
    }

    /**
     * The files to put back in the game folder: each path once, normalised, in the given order.
     */
    public static ArrayList<String> collectMissingFiles(Activity activity, boolean max, List<String> files) throws Exception {
        // LinkedHashSet keeps first-seen order and drops paths that become equal after
        // normalising; for example, "./a//b" and "a/b" give one "a/b".
        LinkedHashSet<String> out = new LinkedHashSet<>();
        // An invalid path throws from normalizePath and aborts the whole list.
        for (String name : files) out.add(normalizePath(name));
        return new ArrayList<>(out);
    }

    /**
     * A relative path with '/' separators and no empty, "." or ".." parts.
     */
    public static String normalizePath(String path) throws Exception {
        StringBuilder sb = new StringBuilder();
        // Example: "\x\.\y//z" becomes "x/y/z". A ".." part throws instead of resolving, so the
        // result cannot climb out of the folder it is joined to.
        for (String part : path.replace('\\', '/').split("/")) {
            if (part.isEmpty() || part.equals(".")) continue;
            if (part.equals("..")) throw new Exception("Đường dẫn file không hợp lệ: " + path);
            if (sb.length() > 0) sb.append('/');
            sb.append(part);
        }
        // An input made only of separators and "." parts, such as "./", has no parts left and
        // throws.
        if (sb.length() == 0) throw new Exception("Đường dẫn file không hợp lệ: " + path);
        return sb.toString();
    }

    /**
     * Deletes the backups of files that were put back, and the folders this leaves empty.
     */
    public static void cleanupBundles(Activity activity, boolean max, ArrayList<String> files) throws Exception {
        File dir = getBundleDir(activity, max, files);
        for (String name : files) {
            File backup = new File(dir, normalizePath(name));
            FileUtils.deleteQuietly(backup);
            // Walks up from the deleted backup, deleting each folder that is now empty, and stops
            // at dir itself. Example: removing dir/a/b/f deletes b and then a when both are empty.
            // It stops at the first folder that is unreadable, not empty, or not deletable.
            for (File parent = backup.getParentFile(); parent != null && !parent.equals(dir); parent = parent.getParentFile()) {
                String[] left = parent.list();
                if (left == null || left.length > 0 || !parent.delete()) break;
            }
        }
    }
}
