/*
 * Manages saved mod folders under the app's files directory, plus a preferences record of which
 * entry is installed for each variant and bundle. save builds an entry in a dot-prefixed temporary
 * folder and renames it into place. list reads each folder's meta.json, and delete removes the
 * folder before the install record. save and delete are synchronized on the class, so neither
 * overlaps the other.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

/**
 * The library of saved glue mods in filesDir/glue_library, and which saved mod is currently
 * installed for each game variant and bundle (prefs "glue_library").
 */
public final class ModStorage {
    public static final String PREFS = "glue_library";

    public static File libraryDir(Context context) throws Exception {
        File dir = new File(context.getFilesDir(), "glue_library");
        // mkdirs is tried only when the folder is missing; if it fails, every caller gets an
        // exception.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new Exception("Không tạo được thư viện mod keo");
        }
        return dir;
    }

    /**
     * Copies the built mod folder into a new library entry, with a preview image and meta.json.
     * The entry is assembled in a hidden temporary folder and renamed into place at the end, so a
     * failure leaves no half-written entry.
     */
    public static synchronized ArchiveEntry save(Context context, GlueProfile profile, boolean isMax, String bundleName,
                                                 File modDir, boolean publicSource, Bitmap preview) throws Exception {
        if (profile == null || bundleName == null || bundleName.isEmpty() || modDir == null || !modDir.isDirectory()) {
            throw new Exception("Gói mod keo không hợp lệ");
        }
        File root = libraryDir(context);
        long now = System.currentTimeMillis();
        String id = (isMax ? "glue_ffmax_" : "glue_ff_") + now;
        // Ids are the variant prefix plus the current time, with a counter added on a clash: with
        // now 1000 and glue_ff_1000 taken, glue_ff_1000_1 is tried, then _2.
        for (int i = 1; new File(root, id).exists(); i++) {
            id = (isMax ? "glue_ffmax_" : "glue_ff_") + now + "_" + i;
        }
        File dir = new File(root, id);
        // The leading dot keeps list from reading the half-built folder, and any leftover from an
        // earlier failed save is deleted first.
        File tmp = new File(root, "." + id + ".tmp");
        FileUtils.deleteQuietly(tmp);
        ArchiveEntry entry = new ArchiveEntry(id, profile.name, profile.id, profile.bundleCode, bundleName,
            isMax, publicSource, now, dir);
        try {
            // The mod tree goes into a subfolder named by entry.packageName(), next to preview.png
            // and meta.json.
            copyTree(modDir, new File(tmp, entry.packageName()));
            if (preview != null && !preview.isRecycled()) {
                // createScaledBitmap can return the source itself when it is already 256 by 256;
                // the identity check before recycle keeps the caller's bitmap usable.
                Bitmap thumb = Bitmap.createScaledBitmap(preview, 256, 256, true);
                try (OutputStream out = new FileOutputStream(new File(tmp, "preview.png"))) {
                    thumb.compress(Bitmap.CompressFormat.PNG, 100, out);
                } finally {
                    if (thumb != preview) thumb.recycle();
                }
            }
            try (OutputStream out = new FileOutputStream(new File(tmp, "meta.json"))) {
                out.write(entry.toJson().toString().getBytes(StandardCharsets.UTF_8));
            }
            // A rename within the library folder makes the entry appear in one step; if it fails,
            // the catch below removes the temporary folder.
            if (!tmp.renameTo(dir)) {
                throw new Exception("Không lưu được mod keo vào thư viện");
            }
        } catch (Exception e) {
            FileUtils.deleteQuietly(tmp);
            throw e;
        }
        return entry;
    }

    /** Every readable entry, newest first. Broken folders are skipped. */
    public static List<ArchiveEntry> list(Context context) throws Exception {
        ArrayList<ArchiveEntry> entries = new ArrayList<>();
        File[] children = libraryDir(context).listFiles();
        if (children != null) {
            for (File child : children) {
                // Plain files and dot-prefixed temporary folders are ignored, and a folder whose
                // meta.json is missing or unparseable is dropped by the empty catch.
                if (!child.isDirectory() || child.getName().startsWith(".")) continue;
                try {
                    entries.add(ArchiveEntry.fromJson(child, new JSONObject(FileUtils.readText(new File(child, "meta.json")))));
                } catch (Exception ignored) {
                }
            }
        }
        // Entries are sorted by the long key that FileTimeFunction(1) yields, reversed so the
        // largest key comes first.
        Comparator<ArchiveEntry> byTime = Comparator.comparingLong(new FileTimeFunction(1));
        entries.sort(byTime.reversed());
        return entries;
    }

    public static synchronized void delete(Context context, ArchiveEntry entry) throws Exception {
        // The folder goes first; if it is still there, the exception leaves the install record
        // untouched.
        FileUtils.deleteQuietly(entry.dir);
        if (entry.dir.exists()) {
            throw new Exception("Không xóa được mod keo");
        }
        // The record is removed only when it names this entry, so deleting an older mod of the
        // same bundle keeps the current one marked.
        if (isInstalled(context, entry)) {
            prefs(context).edit().remove(installKey(entry)).apply();
        }
    }

    /** Deleting an installed mod also restores the game's file, which needs storage access. */
    public static boolean needsAccess(Context context, ArchiveEntry entry) {
        // Asks ShizukuModInstaller, not this class's own isInstalled record.
        return ShizukuModInstaller.isInstalled(context, entry);
    }

    public static void markInstalled(Context context, ArchiveEntry entry) {
        // There is one key per variant and bundle, so marking a new entry replaces the previous
        // one.
        prefs(context).edit().putString(installKey(entry), entry.id).apply();
    }

    /** Only the mod installed last for a variant and bundle counts as installed. */
    public static boolean isInstalled(Context context, ArchiveEntry entry) {
        return entry.id.equals(prefs(context).getString(installKey(entry), null));
    }

    public static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String installKey(ArchiveEntry entry) {
        // A regular-variant entry for bundle "abc" uses the key installed_ff_abc, and the max
        // variant uses installed_ffmax_abc.
        return "installed_" + (entry.isMax ? "ffmax_" : "ff_") + entry.bundleName;
    }

    public static void copyTree(File source, File target) throws Exception {
        if (source.isDirectory()) {
            if (!target.isDirectory() && !target.mkdirs()) {
                throw new Exception("Không tạo được " + target.getName());
            }
            File[] children = source.listFiles();
            // An unreadable directory stops the copy at that level without an error.
            if (children == null) return;
            for (File child : children) copyTree(child, new File(target, child.getName()));
        } else {
            // Plain files are copied by ShizukuModInstaller.copyFile into the folder that the
            // directory branch created.
            ShizukuModInstaller.copyFile(source, target);
        }
    }
}
