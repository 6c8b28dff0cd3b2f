/*
 * Defines the eight colour themes, picks the saved one from shared preferences, and builds
 * GradientDrawable backgrounds in fixed shapes from any two colours. Each theme takes four colours
 * and derives its other fields as aliases of them, plus one shared dark background. The drawable
 * helpers convert dp with the system display density, so they need no context. Several public
 * names forward to the same builder and give identical drawables.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * The app's colour themes and the background drawables built from them. The chosen theme id is
 * kept in the preferences "ml_ui_theme" under "theme_id"; MainActivityClickListener cycles through
 * the eight THEMES.
 */
public final class ThemeColors {
    public static final String PREFS = "ml_ui_theme";
    public static final String KEY_THEME = "theme_id";
    /** Dark fill used behind panels and cards. */
    public static final int PANEL_DARK = 0xFF141222;

    /**
     * Index 0 is the fallback theme. If two themes shared an id, from would always return the
     * first.
     */
    public static final ThemeColors[] THEMES = {
            new ThemeColors("violet", 0xFF8B5CF6, 0xFFEC4899, 0xFFF5F3FF, 0xFFC4B5FD),
            new ThemeColors("ocean", 0xFF3B82F6, 0xFF22D3EE, 0xFFEFF6FF, 0xFF93C5FD),
            new ThemeColors("emerald", 0xFF10B981, 0xFFA3E635, 0xFFECFDF5, 0xFF6EE7B7),
            new ThemeColors("sunset", 0xFFF97316, 0xFFFACC15, 0xFFFFF7ED, 0xFFFDBA74),
            new ThemeColors("rose", 0xFFF43F5E, 0xFFFB7185, 0xFFFFF1F2, 0xFFFDA4AF),
            new ThemeColors("gold", 0xFFEAB308, 0xFFF59E0B, 0xFFFEFCE8, 0xFFFDE047),
            new ThemeColors("cyan", 0xFF06B6D4, 0xFF818CF8, 0xFFECFEFF, 0xFF67E8F9),
            new ThemeColors("crimson", 0xFFDC2626, 0xFFA855F7, 0xFFFEF2F2, 0xFFFCA5A5)
    };

    public final String id;
    public final int primary;
    public final int highlight;
    public final int gradientStart;
    public final int gradientMid;
    public final int secondary;
    public final int primaryColor;
    public final int secondaryColor;
    public final int accentColor;
    public final int strokeColor;
    public final int shadowColor;
    public final int textColor;
    public final int backgroundColor;

    public ThemeColors(String id, int primary, int highlight, int gradientStart, int gradientMid) {
        this.id = id;
        this.primary = primary;
        this.highlight = highlight;
        this.gradientStart = gradientStart;
        this.gradientMid = gradientMid;
        // The remaining colours are aliases of the four inputs, so changing a theme's four values
        // changes every derived role. Only backgroundColor is the same for all themes.
        this.secondary = highlight;
        this.primaryColor = primary;
        this.secondaryColor = highlight;
        this.accentColor = primary;
        this.strokeColor = primary;
        this.shadowColor = highlight;
        this.textColor = gradientStart;
        this.backgroundColor = PANEL_DARK;
    }

    /**
     * The saved theme, or the first one when none (or an unknown id) is saved.
     */
    public static ThemeColors from(Context context) {
        String saved = null;
        try {
            // A failing preference read, including one on a null context, leaves saved null and
            // falls through to the default.
            saved = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_THEME, null);
        } catch (Throwable ignored) {
            // no context storage: default theme
        }
        if (saved != null) {
            // Linear match on id; a saved id that is no longer in THEMES also ends at THEMES[0].
            for (ThemeColors theme : THEMES) {
                if (theme.id.equals(saved)) {
                    return theme;
                }
            }
        }
        return THEMES[0];
    }

    /**
     * of and load return exactly what from returns.
     */
    public static ThemeColors of(Context context) {
        return from(context);
    }

    public static ThemeColors load(Context context) {
        return from(context);
    }

    private static float dp(float value) {
        // Uses the system resources, not an activity's, so values follow the device density; 16 dp
        // at density 3 is 48 px.
        return value * Resources.getSystem().getDisplayMetrics().density;
    }

    /**
     * Rounded rectangle: fill colour, stroke colour, corner radius and stroke width in dp.
     */
    public static GradientDrawable roundedBackground(int fill, int stroke, float radiusDp, int strokeDp) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(fill);
        drawable.setCornerRadius(dp(radiusDp));
        // A zero or negative strokeDp draws no border at all.
        if (strokeDp > 0) {
            // At least 1 px, so a thin border never rounds away to nothing. For example, 1 dp at
            // density 0.4 would otherwise round to 0.
            drawable.setStroke(Math.max(1, Math.round(dp(strokeDp))), stroke);
        }
        return drawable;
    }

    /** Outlined control: dark fill with a thin accent border. */
    public static GradientDrawable outlineBackground(int fill, int stroke) {
        // 16 dp corners and a 1 dp border; createOutlined and outline forward here.
        return roundedBackground(fill, stroke, 16.0f, 1);
    }

    public static GradientDrawable createOutlined(int fill, int stroke) {
        return outlineBackground(fill, stroke);
    }

    public static GradientDrawable outline(int fill, int stroke) {
        return outlineBackground(fill, stroke);
    }

    /** Smaller rounded button, the style of the drawer rows. */
    public static GradientDrawable solid(int fill, int stroke) {
        return roundedBackground(fill, stroke, 14.0f, 2);
    }

    /** Dialog or screen panel: large corners, 2 dp border. */
    public static GradientDrawable panelBackground(int fill, int stroke) {
        return roundedBackground(fill, stroke, 22.0f, 2);
    }

    /**
     * panel and createDrawable both return panelBackground's drawable.
     */
    public static GradientDrawable panel(int fill, int stroke) {
        return panelBackground(fill, stroke);
    }

    public static Drawable createDrawable(int fill, int stroke) {
        return panelBackground(fill, stroke);
    }

    public static GradientDrawable circleBackground(int fill, int stroke) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(fill);
        // The oval always has a border of 1.5 dp and at least 1 px; at density 3 that is 4.5,
        // which rounds to 5 px.
        drawable.setStroke(Math.max(1, Math.round(dp(1.5f))), stroke);
        return drawable;
    }

    /** Pill with a left-to-right gradient from the first to the second colour. */
    public static GradientDrawable pillBackground(int startColor, int endColor) {
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{startColor, endColor});
        drawable.setShape(GradientDrawable.RECTANGLE);
        // GradientDrawable limits the radius to half the shorter side when drawing, so 999 dp
        // gives fully round ends at any height.
        drawable.setCornerRadius(dp(999.0f));
        return drawable;
    }

    /**
     * createGradient, gradient and createButtonBackground all forward to pillBackground.
     */
    public static GradientDrawable createGradient(int startColor, int endColor) {
        return pillBackground(startColor, endColor);
    }

    public static GradientDrawable gradient(int startColor, int endColor) {
        return pillBackground(startColor, endColor);
    }

    public static Drawable createButtonBackground(int startColor, int endColor) {
        return pillBackground(startColor, endColor);
    }

    /** Small square marker with a diagonal gradient between the two colours. */
    public static GradientDrawable boxBackground(int startColor, int endColor) {
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                new int[]{startColor, endColor});
        drawable.setShape(GradientDrawable.RECTANGLE);
        // Fixed 6 dp corners, whatever the marker's size.
        drawable.setCornerRadius(dp(6.0f));
        return drawable;
    }
}
