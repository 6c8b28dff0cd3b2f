/*
 * Resolves a colour resource into a shader, a colour state list or a single colour through
 * ComplexColorCompat.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Shader;

import androidx.core.content.res.ComplexColorCompat;
import androidx.core.content.res.ResourcesCompat;

/**
 * A colour resource that is a plain colour, a colour state list or a gradient.
 */
public final class ThemedColor {
    public ThemedColor(Shader shader, ColorStateList colorStateList, int color) {
    }

    /** Inflates a colour, colour state list or gradient resource; null when it cannot. */
    public static ThemedColor inflate(Resources.Theme theme, Resources resources, int resId) throws Exception {
        // Parse failures propagate as exceptions; only a null from ComplexColorCompat gives a null
        // result here.
        ComplexColorCompat complex = ComplexColorCompat.inflate(resources, resId, theme);
        if (complex == null) {
            return null;
        }
        // A gradient keeps its shader and has no state list.
        if (complex.isGradient()) {
            return new ThemedColor(complex.getShader(), null, complex.getColor());
        }
        // A state list is fetched only for stateful resources; a plain colour passes just its
        // value.
        ColorStateList list = complex.isStateful() ? ResourcesCompat.getColorStateList(resources, resId, theme) : null;
        return new ThemedColor(null, list, complex.getColor());
    }
}
