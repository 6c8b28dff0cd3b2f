package unnamed;

import android.graphics.Bitmap;

/**
 * One image layer of the glue editor, in the editor's 511-unit canvas. Geometry is the centre,
 * the size and the rotation in degrees.
 */
public final class GlueLayer {
    public long id;
    public long sourceId;
    public Bitmap bitmap;
    public float width;
    public float height;
    public float centerX;
    public float centerY;
    public float rotation;

    /**
     * Copies every field. The bitmap reference is shared, not duplicated, so history snapshots
     * cost no pixel memory.
     */
    public GlueLayer copy() {
        // Returns a new object on each call. Changing the copy's geometry never moves the
        // original, but both point to the same Bitmap, so anything done to that bitmap affects
        // both.
        GlueLayer layer = new GlueLayer();
        layer.id = id;
        layer.sourceId = sourceId;
        layer.bitmap = bitmap;
        layer.width = width;
        layer.height = height;
        layer.centerX = centerX;
        layer.centerY = centerY;
        layer.rotation = rotation;
        return layer;
    }
}
