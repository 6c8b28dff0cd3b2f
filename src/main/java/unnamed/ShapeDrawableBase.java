/*
 * Fills the current bounds with a rounded rectangle in the colour and radius of the ShapeState. On
 * each draw it combines the state's colour alpha with the drawable's own alpha. The colour filter
 * is kept on the paint, so it applies to every later draw.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Drawable that fills its bounds with the rounded rectangle described by a ShapeState. Subclasses
 * change the drawing through drawShape.
 */
public class ShapeDrawableBase extends Drawable {
    /**
     * Read on every draw, so changes to its fields show at the next invalidate.
     */
    public ShapeState shapeState;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF shapeBounds = new RectF();
    public int alpha = 255;

    public ShapeDrawableBase(ShapeState shapeState) {
        this.shapeState = shapeState;
    }

    @Override
    public void draw(Canvas canvas) {
        drawShape(canvas);
    }

    public void drawShape(Canvas canvas) {
        // setColor also sets the paint alpha from the colour, so setAlpha must come after it to
        // take effect.
        paint.setColor(shapeState.fillColor);
        // The drawable's alpha scales the colour's own alpha.
        paint.setAlpha((shapeState.fillColor >>> 24) * alpha / 255);
        // Bounds are copied into a RectF on each draw because drawRoundRect takes float
        // coordinates.
        shapeBounds.set(getBounds());
        canvas.drawRoundRect(shapeBounds, shapeState.cornerRadius, shapeState.cornerRadius, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Always reports translucent, since the rounded corners leave pixels of the bounds
        // uncovered.
        return PixelFormat.TRANSLUCENT;
    }
}
