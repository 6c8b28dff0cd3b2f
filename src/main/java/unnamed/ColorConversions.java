package unnamed;

import androidx.core.graphics.ColorUtils;

public final class ColorConversions {
    /** Converts CIE XYZ (D65, Y in 0..100) to an opaque sRGB ARGB colour. */
    public static int argbFromXyz(float x, float y, float z) {
        return ColorUtils.XYZToColor(x, y, z);
    }
}
