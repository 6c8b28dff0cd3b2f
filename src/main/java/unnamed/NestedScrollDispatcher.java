/*
 * Extends NestedScrollingParent2 with a dispatchNestedScroll variant that also takes a consumed
 * array.
 */
package unnamed;

import android.view.View;

import androidx.core.view.NestedScrollingParent2;

public interface NestedScrollDispatcher extends NestedScrollingParent2 {
    void dispatchNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type, int[] consumed);
}
