/*
 * Holds a platform WindowInsets, which may be null, together with an Impl whose hooks take inset
 * types and margins.
 */
package unnamed;

import android.view.View;
import android.view.WindowInsets;

/**
 * Platform WindowInsets (possibly null).
 */
public final class WindowInsetsWrapper {
    public final WindowInsets insets;
    public final Impl impl = new Impl();

    public WindowInsetsWrapper(WindowInsets insets) {
        this.insets = insets;
    }

    public static WindowInsetsWrapper wrap(View view, WindowInsets insets) {
        return new WindowInsetsWrapper(insets);
    }

    /**
     * Returns the same object given to the constructor, or null.
     */
    public WindowInsets unwrap() {
        return insets;
    }

    public static final class Impl {
        public void applyInsetTypes(InsetValues[] insetTypes) {
        }

        public void applyInsetMargins(InsetValues insetMargins) {
        }
    }
}
