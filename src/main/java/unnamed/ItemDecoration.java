package unnamed;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Card spacing: 4 dp on every side of each card, so neighbouring cards are 8 dp apart.
 */
public final class ItemDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Example: at density 2.75, 4 × 2.75 gives 11 px per side. It is recomputed on each call
        // from the view's resources, so it follows the current density.
        int space = Math.round(view.getResources().getDisplayMetrics().density * 4.0f);
        outRect.set(space, space, space, space);
    }
}
