/*
 * Draws the inherited shape with a rectangle cut out of it. setShapeBounds stores the rectangle in
 * a per-instance ClipState and invalidates, and drawShape clips that area out before handing off
 * to the base drawing. An empty rectangle skips clipping altogether.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.os.Build;

public final class ClippedShapeDrawable extends ShapeDrawableBase {
    public static final int DEFAULT_VALUE;
    public ClipState state;

    static {
        DEFAULT_VALUE = 0;
    }

    public ClippedShapeDrawable(ShapeState state) {
        super(state);
        this.state = new ClipState();
    }

    @Override
    public final void drawShape(Canvas canvas) {
        if (this.state.bounds.isEmpty()) {
            super.drawShape(canvas);
            return;
        }
        // save and restore bracket the difference clip so it does not carry over into later
        // drawing on the same canvas.
        canvas.save();
        // Cut the bounds out of the drawn shape
        if (Build.VERSION.SDK_INT >= 26) {
            CanvasApi26.clipOutRect(canvas, this.state.bounds);
        } else {
            canvas.clipRect(this.state.bounds, Region.Op.DIFFERENCE);
        }
        super.drawShape(canvas);
        canvas.restore();
    }

    @Override // android.graphics.drawable.Drawable
    public final Drawable mutate() {
        // Swaps in a new ClipState built from the current one; later setShapeBounds calls write
        // into whatever RectF that new state holds.
        this.state = new ClipState(this.state);
        return this;
    }

    public final void setShapeBounds(float left, float top, float right, float bottom) {
        RectF bounds = this.state.bounds;
        // Unchanged bounds return early, so no redraw is requested.
        if (left == bounds.left && top == bounds.top && right == bounds.right && bottom == bounds.bottom) {
            return;
        }
        bounds.set(left, top, right, bottom);
        invalidateSelf();
    }
}
