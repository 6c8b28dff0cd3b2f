/*
 * Parses the server's config object into plain fields. The optString, optBoolean and optLong
 * defaults mean a missing or mistyped key gives "", false or 0 instead of throwing. fromJson works
 * out forceUpdate with isNewerVersion, and toJson writes every field back under the same key, so a
 * stored copy reads back the same way. isValidLink decides whether any of the link fields is
 * opened.
 */
package unnamed;

import android.net.Uri;

import org.json.JSONObject;

import java.util.Locale;

/**
 * Settings the licence server sends with its answer ("config"): social links, task texts, the
 * banner, the catalogue time stamp and the update information. A new instance holds empty values,
 * so a missing config never shows a banner, a task or an update.
 */
public final class RemoteConfig {
    public String youtubeUrl = "";
    public String telegramUrl = "";
    public String zaloUrl = "";
    public String facebookUrl = "";
    public String mandatoryTaskText = "";
    public String glueTaskText = "";
    public boolean bannerEnabled;
    public String bannerText = "";
    /** Time of the last catalogue change on the server, in ms; 0 when unknown. */
    public long lastUpdated;
    public String latestVersion = "";
    public String tutorialUrl = "";
    /** Where the new APK is downloaded from when an update is forced. */
    public String updateUrl = "";
    public String videoUrl = "";
    /** The server asks for an update, and latestVersion is newer than the installed version. */
    public boolean forceUpdate;

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    /**
     * Only https links with a host are opened.
     */
    public static boolean isValidLink(String url) {
        if (url == null) {
            return false;
        }
        String link = url.trim();
        if (!link.toLowerCase(Locale.ROOT).startsWith("https://")) {
            return false;
        }
        try {
            String host = Uri.parse(link).getHost();
            return host != null && !host.isEmpty();
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Reads the "config" object of a licence answer. installedVersion is the app's versionName;
     * forceUpdate holds only when the server sets it and its latestVersion is newer.
     */
    public static RemoteConfig fromJson(JSONObject json, String installedVersion) {
        RemoteConfig config = new RemoteConfig();
        // A null json gives all defaults, which leaves forceUpdate false.
        if (json == null) {
            return config;
        }
        config.youtubeUrl = json.optString("youtubeUrl", "");
        config.telegramUrl = json.optString("telegramUrl", "");
        config.zaloUrl = json.optString("zaloUrl", "");
        config.facebookUrl = json.optString("facebookUrl", "");
        config.mandatoryTaskText = json.optString("mandatoryTaskText", "");
        config.glueTaskText = json.optString("glueTaskText", "");
        config.bannerEnabled = json.optBoolean("bannerEnabled", false);
        config.bannerText = json.optString("bannerText", "");
        config.lastUpdated = json.optLong("lastUpdated", 0L);
        config.latestVersion = json.optString("latestVersion", "");
        config.tutorialUrl = json.optString("tutorialUrl", "");
        config.updateUrl = json.optString("updateUrl", "");
        config.videoUrl = json.optString("videoUrl", "");
        // The server flag alone is not enough. With latestVersion "1.2" and installed "1.2",
        // isNewerVersion is false, so no update is forced.
        config.forceUpdate = json.optBoolean("forceUpdate", false)
                && isNewerVersion(config.latestVersion, installedVersion);
        return config;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("youtubeUrl", youtubeUrl);
            json.put("telegramUrl", telegramUrl);
            json.put("zaloUrl", zaloUrl);
            json.put("facebookUrl", facebookUrl);
            json.put("mandatoryTaskText", mandatoryTaskText);
            json.put("glueTaskText", glueTaskText);
            json.put("bannerEnabled", bannerEnabled);
            json.put("bannerText", bannerText);
            json.put("lastUpdated", lastUpdated);
            json.put("latestVersion", latestVersion);
            json.put("tutorialUrl", tutorialUrl);
            json.put("updateUrl", updateUrl);
            json.put("videoUrl", videoUrl);
            // Stored as computed; fromJson compares with the installed version again, so an
            // installed update clears it.
            json.put("forceUpdate", forceUpdate);
        } catch (Exception ignored) {
            // put only fails for non-finite numbers, which these fields cannot hold.
        }
        return json;
    }

    /**
     * Compares dotted numeric versions part by part ("1.10" is newer than "1.9"). Non-digits in a
     * part are ignored. An empty latest version is never newer.
     */
    public static boolean isNewerVersion(String latest, String installed) {
        if (latest == null || latest.trim().isEmpty()) {
            return false;
        }
        // split takes a regex, so the dot is escaped. A null installed version has no parts, so
        // every part of it counts as 0.
        String[] a = latest.trim().split("\\.");
        String[] b = installed == null ? new String[0] : installed.trim().split("\\.");
        // Missing parts count as 0, so "1.2" and "1.2.0" are equal. Trace for "1.10" against
        // "1.9": 1 equals 1, then 10 is greater than 9, so the result is newer.
        int n = Math.max(a.length, b.length);
        for (int i = 0; i < n; i++) {
            long x = i < a.length ? versionPart(a[i]) : 0L;
            long y = i < b.length ? versionPart(b[i]) : 0L;
            if (x != y) {
                return x > y;
            }
        }
        // All parts are equal, so the latest version is not newer.
        return false;
    }

    private static long versionPart(String part) {
        // Non-digits are stripped, so "2b" reads as 2 and "beta" reads as 0.
        String digits = part.replaceAll("[^0-9]", "");
        if (digits.isEmpty()) {
            return 0L;
        }
        try {
            // At most 18 digits are kept, and any 18-digit number fits in a long, so parseLong
            // cannot overflow here.
            return Long.parseLong(digits.length() > 18 ? digits.substring(0, 18) : digits);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
