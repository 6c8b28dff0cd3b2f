/*
 * Computes how far a rounded-corner shadow reaches past its content, for Drawable subclasses.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public abstract class ShadowDrawable extends Drawable {

    public static final double cos45 = Math.cos(Math.toRadians(45));

    public static float computeShadowOffset(final float radius, final float maxShadowSize,
                                             final boolean addPaddingForCorners) {
        // With padding this adds (1 − cos 45°) ≈ 0.293 of the shadow size, so radius 4 and size 10
        // give about 6.93.
        return addPaddingForCorners ?
            (float) (radius + (1 - cos45) * maxShadowSize) : radius;
    }

    public static float computeScaledShadowOffset(final float radius, final float maxShadowSize,
                                                   final boolean addPaddingForCorners) {
        // Scales the radius by 1.5 first, so radius 4 gives 6, or about 8.93 with padding and size
        // 10.
        return addPaddingForCorners ?
            (float) (radius * 1.5f + (1 - cos45) * maxShadowSize) : radius * 1.5f;
    }
}
