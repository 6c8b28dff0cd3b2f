/*
 * Fetches the catalog JSON from the configured server, turns its items into ModItem objects, and
 * keeps a rewritten copy on disk so the next start can show it before the network answers.
 * loadCachedItems reads that copy and records its lastUpdated in cachedLastUpdated. loadItems
 * downloads, writes the copy through writeTextAtomically and updates the same field. isCacheFresh
 * compares that field with a version the server announces. The remaining helpers read UTF-8 text,
 * delete folder trees, and extract zips into a fresh cache folder, refusing any entry path that
 * could leave it.
 */
package unnamed;

import android.content.Context;

import com.solnolia.skinff.MainActivity;
import com.solnolia.skinff.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * File helpers and the catalog source. The catalog is read from {server}/catalog.json and kept in
 * filesDir/catalog/catalog.json, which is shown at once on the next start.
 */
public final class FileUtils {
    /**
     * Used for both the connect and the read phase in httpsGet, so a stalled server fails after
     * about 15 s in either phase.
     */
    private static final int TIMEOUT_MS = 15000;

    /**
     * Set once by init. serverUrl and isCacheFresh fall back to it when they have no context of
     * their own.
     */
    public static volatile Context appContext;
    /** lastUpdated of the cached catalog; -1 until the cache was read. */
    public static volatile long cachedLastUpdated = -1L;

    /**
     * Later calls are ignored, so the first caller's context wins. The application context is kept
     * instead of the one passed in.
     */
    public static void init(Context context) {
        if (appContext != null) {
            return;
        }
        appContext = context.getApplicationContext();
    }

    /**
     * The one server setting: the system property skinff.server when set, else R.string.server_url;
     * never with a trailing slash.
     */
    public static String serverUrl(Context context) {
        // Example: a value ending in "//" is trimmed and loses both slashes, so callers can append
        // "/catalog.json" directly.
        String url = System.getProperty("skinff.server");
        if (url == null || url.trim().isEmpty()) {
            Context ctx = context != null ? context : appContext;
            // With neither a context nor appContext, the result is the empty string.
            url = ctx == null ? "" : ctx.getString(R.string.server_url);
        }
        url = url.trim();
        // A loop rather than a single check, so any number of trailing slashes is removed.
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    /**
     * Lives under the app's private files folder. This method creates nothing; prepareStorage and
     * writeTextAtomically create the parent folder.
     */
    public static File catalogFile(Context context) {
        return new File(new File(context.getFilesDir(), "catalog"), "catalog.json");
    }

    /** Items of the cached catalog; empty when there is no readable cache. */
    public static ArrayList<ModItem> loadCachedItems(Context context) {
        ArrayList<ModItem> items = new ArrayList<>();
        File file = catalogFile(context);
        // A missing file and a malformed file both leave cachedLastUpdated at 0 rather than -1.
        // isCacheFresh then does not read the disk again and treats the cache as stale.
        if (!file.isFile()) {
            cachedLastUpdated = 0L;
            return items;
        }
        try {
            JSONObject root = new JSONObject(readText(file));
            // The base handed to ModItem.fromJson is the current server URL, not any value stored
            // with the cache. If parsing throws, items still holds the empty list from above.
            items = parseItems(root, serverUrl(context));
            cachedLastUpdated = root.optLong("lastUpdated", 0L);
        } catch (Exception e) {
            cachedLastUpdated = 0L;
        }
        return items;
    }

    /**
     * True when the cache holds the catalog version the server announces. An unknown version on
     * either side counts as not fresh, so the catalog is fetched.
     */
    public static boolean isCacheFresh(long serverLastUpdated) {
        // The volatile field is read once into a local, so the comparison uses a single value.
        long cached = cachedLastUpdated;
        // -1 means the cache has not been read in this process yet. Reading it here sets the field
        // to the file's version or to 0.
        if (cached < 0L && appContext != null) {
            loadCachedItems(appContext);
            cached = cachedLastUpdated;
        }
        // Example: server 1700 with cache 1700 or 1800 is fresh, and cache 1600 is not. Server 0
        // or cache 0 is never fresh, whatever the other side holds.
        return serverLastUpdated > 0L && cached > 0L && cached >= serverLastUpdated;
    }

    /** Makes sure the catalog folder exists. */
    public static void prepareStorage(MainActivity activity) throws Exception {
        File dir = catalogFile(activity).getParentFile();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new Exception("Không tạo được thư mục dữ liệu");
        }
    }

    /** Downloads the catalog over HTTPS, stores it as the cache and returns its items. */
    public static ArrayList<ModItem> loadItems(MainActivity activity) throws Exception {
        String base = serverUrl(activity);
        // Any status other than 200 throws before anything is parsed or written, so a failed
        // download leaves the old cache file untouched.
        String body = httpsGet(base + "/catalog.json");
        JSONObject root = new JSONObject(body);
        ArrayList<ModItem> items = parseItems(root, base);
        long lastUpdated = root.optLong("lastUpdated", 0L);
        // The cache is rebuilt from the parsed items through ModItem.toJson instead of the raw
        // body, so it holds only what parseItems kept.
        JSONObject cache = new JSONObject();
        cache.put("lastUpdated", lastUpdated);
        JSONArray array = new JSONArray();
        for (ModItem item : items) {
            array.put(item.toJson());
        }
        cache.put("items", array);
        // Written before cachedLastUpdated changes, so if the write throws, the field never claims
        // a version the disk lacks.
        writeTextAtomically(catalogFile(activity), cache.toString());
        cachedLastUpdated = lastUpdated;
        return items;
    }

    /**
     * A missing or non-array "items" gives an empty list. Elements that are not objects are
     * skipped, so the result can be shorter than the JSON array.
     */
    public static ArrayList<ModItem> parseItems(JSONObject root, String base) {
        ArrayList<ModItem> items = new ArrayList<>();
        JSONArray array = root.optJSONArray("items");
        if (array == null) {
            return items;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject entry = array.optJSONObject(i);
            if (entry != null) {
                items.add(ModItem.fromJson(entry, base));
            }
        }
        return items;
    }

    public static String httpsGet(String link) throws Exception {
        URL url = new URL(link);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestProperty("Accept", "application/json");
            // getResponseCode sends the request and waits for the reply, so timeouts and
            // connection failures surface here as exceptions. The finally disconnects in every
            // case.
            int code = connection.getResponseCode();
            if (code != 200) {
                throw new Exception("Lỗi tải danh sách từ Server: " + code);
            }
            return readText(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }

    public static String readText(File file) throws Exception {
        // The stream opened here is closed by readText(InputStream).
        return readText(new FileInputStream(file));
    }

    /** Reads the stream to its end as UTF-8 and closes it; a null stream reads as "". */
    public static String readText(InputStream in) throws IOException {
        // KeyManager passes getErrorStream's result here, and that result can be null.
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ToolsHelper.copy(in, out);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    /**
     * Writes the text to name.tmp beside the target, syncs it, deletes the old file and renames
     * the temporary one into place. The old file is removed only after the new text is fully on
     * disk.
     */
    public static void writeTextAtomically(File file, String text) throws Exception {
        File dir = file.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new Exception("Không tạo được thư mục dữ liệu");
        }
        File tmp = new File(dir, file.getName() + ".tmp");
        try (FileOutputStream out = new FileOutputStream(tmp, false)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            out.flush();
            // sync forces the bytes to the storage device before the rename, so a crash after the
            // rename cannot leave the target empty.
            out.getFD().sync();
        }
        // File.renameTo does not replace an existing file on every platform, so the old one is
        // deleted first.
        if (file.exists() && !file.delete()) {
            throw new Exception("Không cập nhật được bộ nhớ đệm");
        }
        if (!tmp.renameTo(file)) {
            throw new Exception("Không lưu được bộ nhớ đệm");
        }
    }

    /** Deletes a file or a whole folder; null and missing files are ignored, failures too. */
    public static void deleteQuietly(File file) {
        if (file == null) {
            return;
        }
        try {
            // listFiles gives null for non-folders and on I/O errors, and both cases simply skip
            // the recursion.
            File[] children = file.isDirectory() ? file.listFiles() : null;
            if (children != null) {
                for (File child : children) {
                    deleteQuietly(child);
                }
            }
            // Children go first because File.delete removes only an empty folder. The boolean
            // result is ignored.
            file.delete();
        } catch (Throwable ignored) {
        }
    }

    public static void deleteRecursive(File file) {
        deleteQuietly(file);
    }

    /**
     * A relative path inside an archive: no leading slash, no backslash or colon, and no empty,
     * "." or ".." segment.
     */
    public static boolean isSafeEntryPath(String path) {
        // Examples: "a/b.png" and "dir/" pass. "/x", "a\\b", "c:x", "a//b", "./a" and "a/../b"
        // fail.
        if (path == null || path.isEmpty() || path.startsWith("/") || path.indexOf('\\') >= 0
                || path.indexOf(':') >= 0 || path.indexOf('\0') >= 0) {
            return false;
        }
        // One trailing slash is allowed because zip folder entries end in "/". A second one leaves
        // an empty segment and fails.
        String trimmed = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        // The -1 limit keeps trailing empty strings, so "a/b//" becomes a, b and an empty segment
        // and is rejected.
        for (String segment : trimmed.split("/", -1)) {
            if (segment.isEmpty() || segment.equals(".") || segment.equals("..")) {
                return false;
            }
        }
        return true;
    }

    /**
     * Extracts zip into a new folder under the cache folder and returns it. Entries with an unsafe
     * path fail the whole extraction, and the folder is removed again on failure.
     */
    public static File extractZip(Context context, File zip) throws Exception {
        // nanoTime gives each call its own folder, so separate extractions do not share files.
        // mkdirs returns false if the name already exists.
        File dir = new File(context.getCacheDir(), ".solnolia_extract_" + System.nanoTime());
        if (!dir.mkdirs()) {
            throw new Exception("Không tạo được thư mục giải nén");
        }
        // Becomes true only after the last entry is written. Any exception, including failure to
        // open the zip, leaves it false, and the finally removes the partial folder.
        boolean ok = false;
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            byte[] buf = new byte[1 << 16];
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                String name = entry.getName();
                if (!isSafeEntryPath(name)) {
                    throw new Exception("ZIP chứa đường dẫn không hợp lệ: " + name);
                }
                File out = new File(dir, name);
                if (entry.isDirectory()) {
                    if (!out.isDirectory() && !out.mkdirs()) {
                        throw new Exception("Không tạo được thư mục " + name);
                    }
                    continue;
                }
                File parent = out.getParentFile();
                if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                    throw new Exception("Không tạo được thư mục " + name);
                }
                // ZipInputStream.read returns -1 at the end of the current entry, not of the
                // archive, so this loop copies exactly one entry.
                try (FileOutputStream fos = new FileOutputStream(out)) {
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        fos.write(buf, 0, n);
                    }
                }
            }
            ok = true;
            return dir;
        } finally {
            if (!ok) {
                deleteQuietly(dir);
            }
        }
    }

    /**
     * Same result as extractZip.
     */
    public static File unpack(Context context, File zip) throws Exception {
        return extractZip(context, zip);
    }
}
