/*
 * Groups static helpers for getting a built mod into a game's data folder. installMod is the main
 * path. It lists the mod's files, stops the game and backs up each original once through
 * backupOriginals. It then writes the files by one of three routes, chosen from the Android
 * version and usesShizuku. On the shell route, restoreViaShell and clearViaShell undo that work.
 * The copy, count, verify and SAF lookup helpers serve those routes, and the preference and
 * library methods only forward to PrefsHelper and ModStorage.
 */
package unnamed;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.solnolia.skinff.GlueModCreatorActivity;

/**
 * Installing mods into a game's Android/data folder (through Shizuku on Android 11+, the granted
 * folder on Android 10, plain files below), the file copies behind it, the saved-mod library
 * calls, the performance-tool prefs (delegating to PrefsHelper) and dialog fitting.
 */
public final class ShizukuModInstaller {
    /**
     * Path below the game's data root; on Android 11+ ensureResourcesReady treats its absence as
     * resources not yet downloaded.
     */
    public static final String BUNDLE_DIR = "files/contentcache/Optional/android/gameassetbundles";

    // ===== Dialogs =====

    /**
     * Sizes a shown dialog to the screen: at most 460 dp wide with 16 dp side margins, and its
     * content capped in height by DialogResizer once laid out.
     */
    public static void fitDialog(AppDialog dialog, Activity activity) {
        if (dialog == null || activity == null || activity.isFinishing()) {
            return;
        }
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Example: at density 2.0 on a 720 px wide screen, the margin is 32 px and the width is
        // min(656, 920) = 656; on wider screens the 460 dp cap wins, and max with 1 keeps the
        // width positive on very narrow screens.
        int margin = Math.round(16.0f * metrics.density);
        int width = Math.max(1, Math.min(metrics.widthPixels - 2 * margin, Math.round(460.0f * metrics.density)));
        // The AppCompat custom container is tried first, then the framework one, since either may
        // host the dialog's custom view.
        View custom = dialog.findViewById(androidx.appcompat.R.id.custom);
        if (custom == null) {
            custom = dialog.findViewById(android.R.id.custom);
        }
        // When the container has children, its first child is the view whose height gets capped;
        // otherwise the container itself, which may be null.
        View content = custom instanceof ViewGroup && ((ViewGroup) custom).getChildCount() > 0 ? ((ViewGroup) custom).getChildAt(0) : custom;
        window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        View decor = window.getDecorView();
        // Posted to the decor view so the resize runs after the next layout pass, when the
        // measured sizes exist.
        decor.post(new DialogResizer(dialog, decor, activity, content, width));
    }

    // ===== Performance prefs (one store: PrefsHelper, prefs "performance_tools_v1") =====

    public static SharedPreferences performancePrefs(Context context) {
        // Same store as getPerformancePrefs; both names forward to PrefsHelper.
        return PrefsHelper.getPerformancePrefs(context);
    }

    public static SharedPreferences getPerformancePrefs(Context context) {
        return PrefsHelper.getPerformancePrefs(context);
    }

    public static String prefixFor(boolean isMax) {
        return PrefsHelper.prefixFor(isMax);
    }

    public static boolean isGameBoostEnabled(Context context, boolean isMax) {
        // Forwards to the same check as hasPerformanceOverrides, so the two always agree.
        return PrefsHelper.hasPerformanceOverrides(context, isMax);
    }

    public static boolean hasOptimizedFlag(Context context, boolean isMax) {
        return PrefsHelper.hasOptimizedFlag(context, isMax);
    }

    public static void setOptimized(Context context, boolean isMax, boolean optimized) {
        PrefsHelper.setOptimized(context, isMax, optimized);
    }

    public static boolean isSensitivityEnabled(Context context, boolean isMax) {
        return PrefsHelper.isSensitivityEnabled(context, isMax);
    }

    public static void setSensitivityEnabled(Context context, boolean isMax, boolean enabled) {
        PrefsHelper.setSensitivityEnabled(context, isMax, enabled);
    }

    public static float getSensitivity(Context context, boolean isMax) {
        return PrefsHelper.getSensitivity(context, isMax);
    }

    public static void setSensitivity(Context context, boolean isMax, float sensitivity) {
        PrefsHelper.setSensitivity(context, isMax, sensitivity);
    }

    public static boolean isSnapshotReady(Context context, boolean isMax) {
        return PrefsHelper.isSnapshotReady(context, isMax);
    }

    public static boolean hasPerformanceOverrides(Context context, boolean isMax) {
        return PrefsHelper.hasPerformanceOverrides(context, isMax);
    }

    public static void clearOptimizedFlags(Context context, boolean isMax) {
        PrefsHelper.clearOptimizedFlags(context, isMax);
    }

    public static void clearPreviousState(Context context, boolean isMax) {
        PrefsHelper.clearPreviousState(context, isMax);
    }

    // ===== Saved glue mods (the library is ModStorage) =====

    public static ArchiveEntry createLibraryMod(GlueModCreatorActivity activity, GlueProfile profile, boolean ffMax, String bundleName, File modDir, boolean publicSource, Bitmap preview) throws Exception {
        return ModStorage.save(activity, profile, ffMax, bundleName, modDir, publicSource, preview);
    }

    public static void markInstalled(GlueModCreatorActivity activity, ArchiveEntry entry) {
        ModStorage.markInstalled(activity, entry);
    }

    public static boolean isInstalled(Context context, ArchiveEntry entry) {
        return ModStorage.isInstalled(context, entry);
    }

    // ===== Installing into the game =====

    public static String gameRootPath(boolean ffMax) {
        // Fixed external-storage path used by the shell route and the plain-file route; the
        // Android 10 route goes through the SAF tree instead.
        return "/sdcard/Android/data/" + ToolsHelper.gamePackage(ffMax);
    }

    /** Android 11+ goes through Shizuku whenever it is ready. */
    public static boolean usesShizuku(Activity activity) {
        // Below API 30 this is false without querying ShizukuManager, because the version test
        // short-circuits.
        return Build.VERSION.SDK_INT >= 30 && ShizukuManager.getShizukuStatus(activity) == 5;
    }

    /**
     * Before a glue mod is built: the game must be installed and must have downloaded its
     * optional resources (below Android 11 the bundle resourceName itself, else its folder).
     */
    public static void ensureResourcesReady(GlueModCreatorActivity activity, String resourceName, boolean ffMax) throws Exception {
        // Checked first, so a missing game fails with its own message before any storage is
        // accessed.
        requireGame(activity, ffMax);
        if (Build.VERSION.SDK_INT < 30) {
            // The bundle itself (or the backup of its original) through the storage grant.
            StorageInstaller.verifyBundleExists(activity, resourceName, ffMax);
            return;
        }
        ToolsHelper.requireShizuku();
        // On Android 11+ the folder is tested with a shell test command; any non-zero exit status
        // is treated as missing and the build is refused.
        if (ToolsHelper.exec("[ -d " + ToolsHelper.quote(gameRootPath(ffMax) + "/" + BUNDLE_DIR) + " ]", null, null, null) != 0) {
            throw new Exception("Hãy mở game tải đủ tài nguyên trước");
        }
    }

    /** Nothing is written for a game that is not installed. */
    public static void requireGame(Activity activity, boolean ffMax) throws Exception {
        // getPackageInfo throws NameNotFoundException for an unknown package; it is turned into a
        // plain Exception with a user message, so callers need to catch only one type.
        try {
            activity.getPackageManager().getPackageInfo(ToolsHelper.gamePackage(ffMax), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new Exception("Chưa cài " + (ffMax ? "Free Fire MAX" : "Free Fire") + " trên máy");
        }
    }

    /**
     * Puts the backed-up originals (backupDir/&lt;rel&gt;) back as the shell user; a file with no
     * backup was added by the mod and is deleted (StorageInstaller.restoreFiles on Android 11+).
     */
    public static void restoreViaShell(File backupDir, List<String> files, boolean ffMax) throws Exception {
        for (String rel : files) {
            // The backup folder mirrors the game folder's layout, so the same relative path
            // locates both copies.
            File backup = new File(backupDir, rel);
            String path = gameRootPath(ffMax) + "/" + rel;
            // isFile, not exists: a directory at the backup path counts as no backup and leads to
            // deletion.
            if (backup.isFile()) {
                ToolsHelper.shellWriteFile(backup, path);
            } else {
                // rm -f exits normally when the file is already gone, so repeating a restore does
                // not fail at this step.
                ToolsHelper.runShell("rm -f " + ToolsHelper.quote(path));
            }
        }
    }

    /** Empties the game's Android/data folder as the shell user (StorageInstaller.clearData on Android 11+). */
    public static void clearViaShell(boolean ffMax) throws Exception {
        String pkg = ToolsHelper.gamePackage(ffMax);
        // Quoted once and reused, so the globs below are appended outside the quotes and still
        // expand in the shell.
        String root = ToolsHelper.quote(gameRootPath(ffMax));
        // A missing folder is an error rather than being treated as already empty.
        if (ToolsHelper.exec("[ -d " + root + " ]", null, null, null) != 0) {
            throw new Exception("Chưa có dữ liệu " + pkg + " trên máy");
        }
        // The three globs cover plain names, dot-names other than . and .., and names starting
        // with two dots, so hidden entries go too.
        ToolsHelper.runShell("rm -rf " + root + "/* " + root + "/.[!.]* " + root + "/..?*");
        // Success is judged by ls -A printing nothing, not by rm's exit status.
        if (!ToolsHelper.runShell("ls -A " + root).isEmpty()) {
            throw new Exception("Không xóa hết dữ liệu " + pkg);
        }
    }

    /**
     * Copies modDir, laid out like Android/data/&lt;package&gt;, into the game's folder after
     * stopping the game. Each game file about to be replaced is first backed up once (see
     * BundleUtils.getBundleDir), so StorageInstaller.restoreFiles can put it back.
     */
    public static void installMod(Activity activity, File modDir, boolean ffMax) throws Exception {
        // A null, missing or non-directory modDir is rejected before the game is stopped.
        if (modDir == null || !modDir.isDirectory()) {
            throw new Exception("Gói mod không hợp lệ");
        }
        ArrayList<String> files = new ArrayList<>();
        // This relative list drives the backups and the shell route's per-file writes; only its
        // size goes to the other two routes.
        listRelative(modDir, "", files);
        if (files.isEmpty()) {
            throw new Exception("Gói mod không có file nào để cài");
        }
        String pkg = ToolsHelper.gamePackage(ffMax);
        // The game is stopped before any of its files are read or written.
        StorageInstaller.forceStopGame(activity, ffMax);
        boolean viaShizuku = usesShizuku(activity);
        if (viaShizuku) {
            // As the shell user the stop also works where the app's own attempt is not allowed.
            try {
                ToolsHelper.runShell("am force-stop " + pkg);
            } catch (Exception ignored) {
            }
        }
        // All backups finish before any write, so a failed backup throws while the game folder is
        // still untouched.
        backupOriginals(activity, ffMax, files, viaShizuku);
        if (viaShizuku) {
            for (String rel : files) {
                // Files are written one at a time; if one fails, the files written before it stay
                // replaced, and their originals remain in the backup.
                ToolsHelper.shellWriteFile(new File(modDir, rel), gameRootPath(ffMax) + "/" + rel);
            }
        } else if (StorageInstaller.isAndroid10()) {
            // Android 10 copies through the granted SAF tree; older versions use plain file copies
            // into the data folder.
            StorageInstaller.copyFilesViaSaf(activity, modDir, pkg, files.size());
        } else {
            StorageInstaller.copyFilesToDataDir(modDir, pkg, files.size());
        }
    }

    public static void backupOriginals(Activity activity, boolean ffMax, ArrayList<String> files, boolean viaShizuku) throws Exception {
        // getBundleDir supplies the backup folder for this game and file list.
        File backupDir = BundleUtils.getBundleDir(activity, ffMax, files);
        FileHandle safGame = null;
        // Looked up once, only on the SAF route with a granted tree; otherwise safGame stays null,
        // findByPath then returns null for every file and nothing is backed up on that route.
        if (!viaShizuku && StorageInstaller.isAndroid10() && StorageInstaller.treeUri != null) {
            safGame = StorageInstaller.findChild(FileHandle.fromTree(activity, StorageInstaller.treeUri), ToolsHelper.gamePackage(ffMax));
        }
        for (String rel : files) {
            File backup = new File(backupDir, rel);
            // The first backup is the game's own file; later installs must not replace it.
            if (backup.exists()) {
                continue;
            }
            try {
                if (viaShizuku) {
                    String path = gameRootPath(ffMax) + "/" + rel;
                    // A game file that does not exist yet gets no backup, so a later restore
                    // deletes the mod's copy.
                    if (ToolsHelper.shellFileExists(path)) {
                        ToolsHelper.shellReadFile(path, backup);
                    }
                } else if (StorageInstaller.isAndroid10()) {
                    FileHandle original = findByPath(safGame, rel);
                    if (original != null && original.isFile()) {
                        copySafFile(activity, original, backup);
                    }
                } else {
                    File original = new File(gameRootPath(ffMax), rel);
                    if (original.isFile()) {
                        copyFile(original, backup);
                    }
                }
            } catch (Exception e) {
                // The partial backup is deleted so that the exists check above does not mistake it
                // for the original on the next install.
                backup.delete();
                throw new Exception("Không sao lưu được file gốc " + backup.getName() + ": " + e.getMessage(), e);
            }
        }
    }

    /** Adds the paths (relative, with '/') of the regular files under dir. */
    public static void listRelative(File dir, String prefix, ArrayList<String> out) {
        // listFiles returns null for a missing, unreadable or non-directory path; that adds
        // nothing instead of failing.
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                // The prefix grows per level: file b.bin in subfolder a is added as a/b.bin.
                // Entries that are neither files nor directories are skipped.
                listRelative(child, prefix + child.getName() + "/", out);
            } else if (child.isFile()) {
                out.add(prefix + child.getName());
            }
        }
    }

    // ===== File copies =====

    /** Regular files under dir (1 for a file, 0 when missing). */
    public static int countFiles(File dir) {
        if (dir == null || !dir.exists()) {
            return 0;
        }
        if (dir.isFile()) {
            return 1;
        }
        // Directories add nothing themselves. Example: a folder with one file and a subfolder of
        // two files gives 3.
        int count = 0;
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                count += countFiles(child);
            }
        }
        return count;
    }

    /** Copies the content of src into destDir (replacing files) and returns the files copied. */
    public static int copyFilesInto(File src, File destDir) throws Exception {
        if (src.isFile()) {
            // A single source file goes into destDir under its own name; copyFile creates destDir
            // if it is missing.
            copyFile(src, new File(destDir, src.getName()));
            return 1;
        }
        // Throws only when the folder is missing and mkdirs also fails.
        if (!destDir.isDirectory() && !destDir.mkdirs()) {
            throw new Exception("Không tạo được thư mục " + destDir.getName());
        }
        int copied = 0;
        File[] children = src.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    // Subfolders are copied recursively into same-named folders, and their counts
                    // are added.
                    copied += copyFilesInto(child, new File(destDir, child.getName()));
                } else if (child.isFile()) {
                    copyFile(child, new File(destDir, child.getName()));
                    copied++;
                }
            }
        }
        return copied;
    }

    /** Lets every app read (and the owner's group write) what was copied into dir. */
    public static void makeWorldAccessible(File dir) {
        if (dir == null || !dir.exists()) {
            return;
        }
        // The false argument applies each permission to all users, not just the owner; the results
        // are ignored, so a refused change goes unnoticed.
        dir.setReadable(true, false);
        dir.setWritable(true, false);
        if (dir.isDirectory()) {
            // Only directories get execute, which is what lets others enter them.
            dir.setExecutable(true, false);
            File[] children = dir.listFiles();
            if (children != null) {
                for (File child : children) {
                    makeWorldAccessible(child);
                }
            }
        }
    }

    /** Every file under src must be in destDir with the same size. */
    public static void verifyInstalledCopy(File src, File destDir) throws Exception {
        ArrayList<String> files = new ArrayList<>();
        // For a single file the parent becomes the base, so the file is compared at destDir/name.
        if (src.isFile()) {
            files.add(src.getName());
            src = src.getParentFile();
        } else {
            listRelative(src, "", files);
        }
        for (String rel : files) {
            File expected = new File(src, rel);
            File installed = new File(destDir, rel);
            // Only presence and length are compared, so a file with the same size but different
            // content passes.
            if (!installed.isFile() || installed.length() != expected.length()) {
                throw new Exception("File cài không khớp: " + expected.getName());
            }
        }
    }

    public static void copyFile(File src, File dest) throws Exception {
        // A missing source throws before any destination folder is made.
        if (src == null || !src.isFile()) {
            throw new Exception("Không tìm thấy file " + (src == null ? "" : src.getName()));
        }
        File parent = dest.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new Exception("Không tạo được thư mục " + parent.getName());
        }
        // FileOutputStream overwrites dest from the start; both streams are closed before the
        // length check, so the size read is final.
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            ToolsHelper.copy(in, out);
        }
        // A destination of any other length than the source, after the copy, is an error.
        if (dest.length() != src.length()) {
            throw new Exception("Sao chép thiếu dữ liệu " + src.getName());
        }
    }

    // ===== SAF (Android 10) =====

    public static FileHandle findChildByName(FileHandle parent, String name) {
        if (parent == null || name == null) {
            return null;
        }
        // Scans the full listing on each call; the first child with a matching name wins.
        for (FileHandle child : parent.listChildren()) {
            if (child != null && name.equals(child.getName())) {
                return child;
            }
        }
        return null;
    }

    /** The document at relPath ('/'-separated) under base, or null when base or a part is missing. */
    public static FileHandle findByPath(FileHandle base, String relPath) {
        FileHandle current = base;
        // Empty and '.' segments are skipped, so 'a//b' and './a/b' find the same document as
        // 'a/b'; once a lookup returns null, the next segment, or the end of the loop, yields
        // null.
        for (String part : relPath.split("/")) {
            if (current == null) {
                return null;
            }
            if (part.isEmpty() || part.equals(".")) {
                continue;
            }
            current = findChildByName(current, part);
        }
        return current;
    }

    public static void copySafFile(Activity activity, FileHandle src, File dest) throws Exception {
        File parent = dest.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new Exception("Không tạo được thư mục " + parent.getName());
        }
        // A null stream is reported as an error; unlike copyFile, no size check follows the copy.
        try (InputStream in = activity.getContentResolver().openInputStream((Uri) src.uri)) {
            if (in == null) {
                throw new Exception("Không mở được file " + src.getName());
            }
            try (OutputStream out = new FileOutputStream(dest)) {
                ToolsHelper.copy(in, out);
            }
        }
    }

    /**
     * Copies the content of src into the SAF folder destDir; existing files are replaced only if
     * overwrite. Returns the files copied.
     */
    public static int copyToSaf(Activity activity, File src, FileHandle destDir, boolean overwrite) throws Exception {
        // A src that is not a readable directory copies nothing and returns 0.
        File[] children = src.listFiles();
        if (children == null) {
            return 0;
        }
        ContentResolver resolver = activity.getContentResolver();
        // Existing children are indexed by name once, so each source entry costs a map lookup
        // instead of a new listing.
        HashMap<String, FileHandle> existing = new HashMap<>();
        for (FileHandle child : destDir.listChildren()) {
            if (child != null && child.getName() != null) {
                existing.put(child.getName(), child);
            }
        }
        int copied = 0;
        for (File child : children) {
            String name = child.getName();
            FileHandle target = existing.get(name);
            if (child.isDirectory()) {
                if (target == null) {
                    // A missing folder is created with createChild and must come back as a
                    // directory, else the copy stops with an error.
                    target = destDir.createChild(name);
                }
                if (target == null || !target.isDirectory()) {
                    throw new Exception("Không tạo được thư mục " + name);
                }
                copied += copyToSaf(activity, child, target, overwrite);
            } else if (child.isFile()) {
                // A file whose name is taken by a folder stops the copy rather than replacing the
                // folder.
                if (target != null && target.isDirectory()) {
                    throw new Exception("Trùng tên thư mục " + name);
                }
                // Without overwrite, an existing file is kept as it is and not counted.
                if (target != null && !overwrite) {
                    continue;
                }
                Uri uri = target != null ? (Uri) target.uri
                        : DocumentsContract.createDocument(resolver, (Uri) destDir.uri, "application/octet-stream", name);
                if (uri == null) {
                    throw new Exception("Không tạo được file " + name);
                }
                // Mode "wt" truncates, so a shorter new file leaves none of the old bytes behind.
                try (ParcelFileDescriptor descriptor = resolver.openFileDescriptor(uri, "wt")) {
                    if (descriptor == null) {
                        throw new Exception("Không mở được file " + name);
                    }
                    try (InputStream in = new FileInputStream(child); OutputStream out = new FileOutputStream(descriptor.getFileDescriptor())) {
                        ToolsHelper.copy(in, out);
                    }
                }
                // Counted only after the write succeeds, since any failure above throws first.
                copied++;
            }
        }
        return copied;
    }
}
