/*
 * RecyclerView smooth scroller that fixes the scroll time per physical distance.
 */
package unnamed;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearSmoothScroller;

/**
 * Smooth scroller that moves at 100 ms per inch, whatever the screen density.
 */
public final class TargetSmoothScroller extends LinearSmoothScroller {
    public TargetSmoothScroller(Context context) {
        super(context);
    }

    @Override
    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        // Milliseconds per pixel. At 440 dpi each pixel takes about 0.23 ms, so one inch (440 px)
        // takes 100 ms.
        return 100.0F / displayMetrics.densityDpi;
    }
}
