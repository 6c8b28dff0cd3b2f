/*
 * Keeps the host activity and the kind for the main-screen announcement, and holds its dialog
 * while it is shown. Both static methods return the same preference key.
 */
package unnamed;

import android.app.Activity;

/**
 * The one-time feature announcement on the main screen (it points to the game performance tool).
 * dialog is the announcement while it is showing; the preference named by announcementKey() in
 * "feature_announcements" records that the user has seen it.
 */
public final class AnnouncementHolder {
    public static final String KEY = "announcement_game_performance_seen";

    public final Activity host;
    public final int kind;
    public AppDialog dialog;

    public AnnouncementHolder(Activity host, int kind) {
        this.host = host;
        this.kind = kind;
    }

    public static String announcementKey() {
        return KEY;
    }

    /**
     * Returns the same key as announcementKey, so "seen" and "dismissed" are one preference.
     */
    public static String dismissedPrefKey() {
        return announcementKey();
    }
}
