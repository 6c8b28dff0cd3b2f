/*
 * Makes smooth scrolling in this linear RecyclerView layout use a TargetSmoothScroller. The
 * scroller is built from the RecyclerView's context, aimed at the requested position and passed to
 * startSmoothScroll. The constructor forwards orientation and the reverse-layout flag unchanged,
 * and subclasses supply everything else.
 */
package unnamed;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class SmoothScrollLinearLayoutManager extends LinearLayoutManager
{
    @Override
    public final void smoothScrollToPosition(final RecyclerView recyclerView, final RecyclerView.State state, final int targetPosition) {
        final RecyclerView.SmoothScroller smoothScroller = new TargetSmoothScroller(recyclerView.getContext());
        smoothScroller.setTargetPosition(targetPosition);
        this.startSmoothScroll(smoothScroller);
    }

    public SmoothScrollLinearLayoutManager(final Context context, final int orientation, final boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
