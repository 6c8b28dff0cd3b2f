package unnamed;

import androidx.core.graphics.ColorUtils;

public final class ColorConversions {
    public static int argbFromXyz(float x, float y, float z) {
        return ColorUtils.XYZToColor(x, y, z);
    }
}
