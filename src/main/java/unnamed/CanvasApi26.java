/*
 * Wraps Canvas.clipOutRect, available from API 26. It returns whether the clip left after cutting
 * out the rectangle is non-empty.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * Canvas calls that exist from API 26.
 */
public final class CanvasApi26 {
    public static boolean clipOutRect(Canvas canvas, RectF rect) {
        return canvas.clipOutRect(rect);
    }
}
