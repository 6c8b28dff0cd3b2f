/*
 * Created from each platform BackEvent for BackCallback's handlers. The constructor stores no
 * fields.
 */
package unnamed;

import android.window.BackEvent;

/**
 * One platform back gesture event.
 */
public final class BackEventInfo {
    public BackEventInfo(BackEvent backEvent) {
    }
}
