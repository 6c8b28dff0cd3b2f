package unnamed;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.os.Build;

/**
 * Shape drawable that leaves a rectangle, held in state.bounds, undrawn.
 */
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
        // Empty bounds mean there is nothing to cut out, so the whole shape is drawn.
        if (this.state.bounds.isEmpty()) {
            super.drawShape(canvas);
            return;
        }
        // save and restore keep the cut-out clip from affecting later drawing on the same canvas.
        canvas.save();
        // Cut the bounds out of the drawn shape
        if (Build.VERSION.SDK_INT >= 26) {
            CanvasApi26.clipOutRect(canvas, this.state.bounds);
        } else {
            // Below API 26 the same cut is made with Region.Op.DIFFERENCE.
            canvas.clipRect(this.state.bounds, Region.Op.DIFFERENCE);
        }
        super.drawShape(canvas);
        canvas.restore();
    }

    @Override // android.graphics.drawable.Drawable
    public final Drawable mutate() {
        this.state = new ClipState(this.state);
        return this;
    }

    public final void setShapeBounds(float f, float f2, float f3, float f4) {
        RectF rectF = this.state.bounds;
        // Unchanged bounds return early, so no redraw is requested.
        if (f == rectF.left && f2 == rectF.top && f3 == rectF.right && f4 == rectF.bottom) {
            return;
        }
        rectF.set(f, f2, f3, f4);
        invalidateSelf();
    }
}
