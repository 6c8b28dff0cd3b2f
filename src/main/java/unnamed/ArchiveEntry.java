/*
 * Describes one saved glue mod and where its files live. It serialises to the meta.json fields and
 * rebuilds an entry from them. The folder, preview and mod paths are all derived from dir and the
 * game variant. fromJson validates the id and the bundle name before anything uses the folder, so
 * a copied or edited meta.json cannot point the entry at a different folder.
 */
package unnamed;

import java.io.File;

import org.json.JSONObject;

/**
 * A glue mod saved in the app's library (filesDir/glue_library/&lt;id&gt;). The folder holds
 * meta.json, preview.png and a copy of the built mod under the game's package name, laid out
 * like Android/data/&lt;package&gt;.
 */
public final class ArchiveEntry {
    public final String id;
    public final String name;
    public final String profileId;
    public final String bundleCode;
    public final String bundleName;
    public final boolean isMax;
    public final boolean publicSource;
    public final long timestamp;
    public final File dir;

    public ArchiveEntry(String id, String name, String profileId, String bundleCode, String bundleName,
                        boolean isMax, boolean publicSource, long timestamp, File dir) {
        this.id = id;
        this.name = name;
        this.profileId = profileId;
        this.bundleCode = bundleCode;
        this.bundleName = bundleName;
        this.isMax = isMax;
        this.publicSource = publicSource;
        this.timestamp = timestamp;
        this.dir = dir;
    }

    public String packageName() {
        // The package name is derived from isMax through ToolsHelper; it is never read from
        // meta.json.
        return ToolsHelper.gamePackage(isMax);
    }

    /** The folder handed to the installer: it mirrors Android/data/&lt;package&gt;. */
    public File modDir() {
        return new File(dir, packageName());
    }

    public File previewFile() {
        return new File(dir, "preview.png");
    }

    public String variantLabel() {
        return isMax ? "FF MAX" : "FF";
    }

    public JSONObject toJson() throws Exception {
        JSONObject json = new JSONObject();
        // Marks the meta.json format. fromJson does not read this field back.
        json.put("version", 1);
        json.put("id", id);
        json.put("name", name);
        json.put("profile", profileId);
        json.put("bundleCode", bundleCode);
        json.put("bundleName", bundleName);
        // Written as a string. fromJson maps "ffmax" back to isMax, and any other value, or a
        // missing one, to FF.
        json.put("variant", isMax ? "ffmax" : "ff");
        json.put("publicSource", publicSource);
        json.put("createdAt", timestamp);
        return json;
    }

    /**
     * Reads an entry back from its meta.json. The id must equal the folder name and the bundle
     * name must be set; otherwise this throws.
     */
    public static ArchiveEntry fromJson(File dir, JSONObject json) throws Exception {
        String id = json.getString("id");
        String bundleName = json.getString("bundleName");
        // The id must equal the folder name, so the metadata cannot describe another folder. A
        // bundleName without "/" stays a single file name under ShizukuModInstaller.BUNDLE_DIR
        // when BundleUtils.listBundleFiles appends it. For example, "a/b" is rejected.
        if (!id.equals(dir.getName()) || bundleName.isEmpty() || bundleName.contains("/")) {
            throw new Exception("Mod keo đã lưu không hợp lệ");
        }
        // Optional fields fall back to defaults: a missing name, profile or bundle code becomes
        // "", and a missing createdAt becomes the folder's last-modified time.
        return new ArchiveEntry(id, json.optString("name", ""), json.optString("profile", ""),
            json.optString("bundleCode", ""), bundleName, "ffmax".equals(json.optString("variant")),
            json.optBoolean("publicSource", false), json.optLong("createdAt", dir.lastModified()), dir);
    }
}
