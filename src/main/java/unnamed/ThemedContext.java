/*
 * Applies a theme overlay to a base context and records the overlay's resource id.
 */
package unnamed;

import android.content.Context;

import androidx.appcompat.view.ContextThemeWrapper;

/**
 * A context wrapped with a theme overlay; themeResId tells whether a context already carries a
 * given overlay.
 */
public class ThemedContext extends ContextThemeWrapper {
    /**
     * Set once at construction; compare it with an overlay id before wrapping again.
     */
    public final int themeResId;

    public ThemedContext(Context base, int themeResId) {
        super(base, themeResId);
        this.themeResId = themeResId;
    }
}
