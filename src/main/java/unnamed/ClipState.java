package unnamed;

import android.graphics.RectF;

/**
 * The rectangle a ClippedShapeDrawable leaves undrawn; empty at first. A copy gets its own rectangle.
 */
public final class ClipState {
    public final RectF bounds;

    public ClipState() {
        this.bounds = new RectF();
    }

    public ClipState(ClipState source) {
        this.bounds = new RectF(source.bounds);
    }
}
