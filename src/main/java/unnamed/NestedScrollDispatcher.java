package unnamed;

import android.view.View;

import androidx.core.view.NestedScrollingParent2;

/**
 * Adds a nested scroll dispatch that also takes an int array alongside the base contract.
 */
public interface NestedScrollDispatcher extends NestedScrollingParent2 {
    void dispatchNestedScroll(View view, int i, int i2, int i3, int i4, int i5, int[] iArr);
}
