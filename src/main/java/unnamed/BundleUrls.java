/*
 * Builds bundle download addresses from FileUtils.serverUrl, rejects negative values, and reads a
 * single long from a content URI, returning a default on any failure.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Server addresses of downloadable bundles, plus small helpers used by StorageInstaller.
 */
public class BundleUrls {
    /**
     * HTTPS address of one glue-bomb bundle ZIP on the app's server:
     * {server}/files/glue/<ff|ffmax>/<key>/<version>.zip
     */
    public static String buildUrl(Context context, String key, boolean ffMax, String version) {
        // Example: key "a b", version "1.2" and ffMax true give
        // {server}/files/glue/ffmax/a%20b/1.2.zip. Uri.encode also escapes "/", so neither value
        // can add path segments.
        return FileUtils.serverUrl(context) + "/files/glue/" + (ffMax ? "ffmax" : "ff") + "/"
                + Uri.encode(key) + "/" + Uri.encode(version) + ".zip";
    }

    public static void checkNonNegative(int value) {
        if (value < 0) throw new IllegalArgumentException("value must not be negative: " + value);
    }

    /**
     * One number column of a content URI (for example OpenableColumns.SIZE), or defaultValue when
     * the row, the column or the value is missing.
     */
    public static long queryLong(Context context, Uri uri, String column, long defaultValue) {
        // try-with-resources closes the cursor on every path. query can return null, and the next
        // line checks for it.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null)) {
            // The isNull check makes an absent value return the default instead of the 0 that
            // getLong would give.
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) return cursor.getLong(0);
        } catch (Exception ignored) {
        }
        // Reached when there is no row, the value is null, or the query throws.
        return defaultValue;
    }
}
