/*
 * Insets listener that keeps a view's base padding and, on every pass, sets the padding to that
 * base plus the current insets. It adds to the stored values rather than to the view's live
 * padding, so repeated passes do not pile up.
 */
package unnamed;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * A view's own padding, taken before any insets were applied. On each insets pass the view gets
 * that padding plus the system bars (and the keyboard, when it is taller than the navigation bar).
 */
public final class PaddingSnapshot implements OnApplyWindowInsetsListener {
    public final int left;
    public final int top;
    public final int right;
    public final int bottom;

    public PaddingSnapshot(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        // Asking for system bars and ime together gives the larger value on each side, so the
        // bottom is 120 when a 120 keyboard is up over a 48 navigation bar.
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.ime());
        view.setPadding(left + bars.left, top + bars.top, right + bars.right, bottom + bars.bottom);
        return insets;
    }
}
