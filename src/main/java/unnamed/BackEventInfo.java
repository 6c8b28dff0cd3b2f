package unnamed;

import android.window.BackEvent;

/**
 * Copy of one platform back gesture event: touch position, progress (0 to 1) and the edge swiped from.
 */
public final class BackEventInfo {
    public final float touchX;
    public final float touchY;
    public final float progress;
    public final int swipeEdge;

    public BackEventInfo(BackEvent backEvent) {
        this.touchX = backEvent.getTouchX();
        this.touchY = backEvent.getTouchY();
        this.progress = backEvent.getProgress();
        this.swipeEdge = backEvent.getSwipeEdge();
    }
}
