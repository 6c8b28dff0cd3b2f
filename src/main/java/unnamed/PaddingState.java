/*
 * Insets listener that splits system-bar padding between two views, starting from stored base
 * values, so repeated passes replace the padding rather than add to it. Either view may be null
 * and is then skipped.
 */
package unnamed;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * Insets listener of the detail screen. The hero (top) gets its own padding plus the status bar
 * and the side bars; the scroll view gets its own padding plus the navigation bar and the side
 * bars. Without a hero, the scroll view also takes the status bar.
 */
public final class PaddingState implements OnApplyWindowInsetsListener {
    public final View hero;
    public final int heroLeft;
    public final int heroTop;
    public final int heroRight;
    public final int heroBottom;
    public final View scroll;
    public final int scrollTop;
    public final int scrollLeft;
    public final int scrollRight;
    public final int scrollBottom;

    public PaddingState(View root, View hero, int heroLeft, int heroTop, int heroRight, int heroBottom,
                        View scroll, int scrollTop, int scrollLeft, int scrollRight, int scrollBottom) {
        this.hero = hero;
        this.heroLeft = heroLeft;
        this.heroTop = heroTop;
        this.heroRight = heroRight;
        this.heroBottom = heroBottom;
        this.scroll = scroll;
        this.scrollTop = scrollTop;
        this.scrollLeft = scrollLeft;
        this.scrollRight = scrollRight;
        this.scrollBottom = scrollBottom;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        if (hero != null) {
            // The hero's bottom keeps its base value; the bottom inset goes to the scroll view
            // instead.
            hero.setPadding(heroLeft + bars.left, heroTop + bars.top, heroRight + bars.right, heroBottom);
        }
        if (scroll != null) {
            // The status-bar inset is applied once: to the hero when there is one, otherwise to
            // the scroll view. With scrollTop 8, a 24 status bar and no hero, the top padding is
            // 32.
            int top = hero == null ? scrollTop + bars.top : scrollTop;
            scroll.setPadding(scrollLeft + bars.left, top, scrollRight + bars.right, scrollBottom + bars.bottom);
        }
        // Insets are returned unconsumed, so child views still receive them.
        return insets;
    }
}
