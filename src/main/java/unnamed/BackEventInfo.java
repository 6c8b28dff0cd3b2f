package unnamed;

import android.window.BackEvent;

/**
 * Stands for one platform back gesture event. Nothing reads its values, so none are kept.
 */
public final class BackEventInfo {
    public BackEventInfo(BackEvent backEvent) {
    }
}
