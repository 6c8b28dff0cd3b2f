package unnamed;

import android.view.View;
import android.view.WindowInsets;

/**
 * Platform WindowInsets (possibly null) plus the per-type and stable insets a builder set on it.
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

    public WindowInsets unwrap() {
        return insets;
    }

    public static final class Impl {
        public InsetValues[] overriddenInsets;
        public InsetValues stableInsets;

        public void applyInsetTypes(InsetValues[] insetTypes) {
            this.overriddenInsets = insetTypes;
        }

        public void applyInsetMargins(InsetValues insetMargins) {
            this.stableInsets = insetMargins;
        }
    }
}
