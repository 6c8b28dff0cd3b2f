/*
 * Immutable catalog entry that fromJson builds from catalog JSON and toJson writes back for the
 * cache. fromJson passes every text field through text, which trims it and turns a missing or
 * JSON-null value into an empty string. It turns relative media links into absolute ones with
 * resolve, so cached entries read back unchanged.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One catalog item.
 */
public final class ModItem {
    public final String id;
    public final String title;
    /**
     * Always the same string as title, because the constructor copies it.
     */
    public final String name;
    public final String subtitle;
    public final String description;
    public final String category;
    public final String imageUrl;
    public final String videoUrl;
    public final String zipUrl;
    public final long addedAt;
    public final boolean featured;
    public final boolean highlighted;
    public final boolean hasFf;
    public final boolean hasMax;

    public ModItem(String id, String title, String subtitle, String description, String category,
                   String imageUrl, String videoUrl, String zipUrl, long addedAt, boolean featured,
                   boolean highlighted, boolean hasFf, boolean hasMax) {
        this.id = id;
        this.title = title;
        this.name = title;
        this.subtitle = subtitle;
        this.description = description;
        this.category = category;
        this.imageUrl = imageUrl;
        this.videoUrl = videoUrl;
        this.zipUrl = zipUrl;
        this.addedAt = addedAt;
        this.featured = featured;
        this.highlighted = highlighted;
        this.hasFf = hasFf;
        this.hasMax = hasMax;
    }

    /**
     * Reads one entry of catalog.json. "title" wins over "name". Relative image, video and ZIP
     * links are resolved against base (the server URL without a trailing slash).
     */
    public static ModItem fromJson(JSONObject json, String base) {
        // text never returns null, so isEmpty is safe here; an item with both title and name
        // missing gets an empty title.
        String title = text(json, "title");
        if (title.isEmpty()) {
            title = text(json, "name");
        }
        String category = text(json, "category");
        // An empty category becomes null here, and toJson writes a null category back as an empty
        // string, so it stays null after a round trip. The flag defaults differ: featured and
        // highlighted are false when their key is absent, while hasFf and hasMax are true.
        return new ModItem(text(json, "id"), title, text(json, "subtitle"), text(json, "description"),
                category.isEmpty() ? null : category,
                resolve(base, text(json, "imageUrl")), resolve(base, text(json, "videoUrl")),
                resolve(base, text(json, "zipUrl")), json.optLong("addedAt", 0L),
                json.optBoolean("featured", false), json.optBoolean("highlighted", false),
                json.optBoolean("hasFf", true), json.optBoolean("hasMax", true));
    }

    /** The cache form; fromJson reads it back (links are already absolute). */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", id == null ? "" : id);
        json.put("title", title == null ? "" : title);
        json.put("subtitle", subtitle == null ? "" : subtitle);
        json.put("description", description == null ? "" : description);
        json.put("category", category == null ? "" : category);
        json.put("imageUrl", imageUrl);
        json.put("videoUrl", videoUrl);
        json.put("zipUrl", zipUrl);
        json.put("addedAt", addedAt);
        json.put("featured", featured);
        json.put("highlighted", highlighted);
        json.put("hasFf", hasFf);
        json.put("hasMax", hasMax);
        return json;
    }

    private static String text(JSONObject json, String key) {
        // Missing keys and explicit JSON nulls both yield an empty string; values are trimmed, so
        // a value of only spaces also counts as empty.
        if (json.isNull(key)) {
            return "";
        }
        return json.optString(key, "").trim();
    }

    /** Absolute links stay as they are; a path is taken relative to base ("a/b.zip" -> base/a/b.zip). */
    public static String resolve(String base, String link) {
        // Null or empty links resolve to an empty string, never to base alone.
        if (link == null || link.isEmpty()) {
            return "";
        }
        String lower = link.toLowerCase(java.util.Locale.ROOT);
        if (lower.startsWith("https://") || lower.startsWith("http://")) {
            return link;
        }
        String path = link;
        // Every leading slash is removed, so "//img/a.png" becomes base + "/img/a.png" with
        // exactly one separator.
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        return base + "/" + path;
    }
}
