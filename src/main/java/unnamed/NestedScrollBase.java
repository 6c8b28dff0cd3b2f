package unnamed;

import androidx.core.view.NestedScrollingParent2;

/**
 * The nested-scrolling parent contract NestedScrollDispatcher builds on.
 */
public interface NestedScrollBase extends NestedScrollingParent2 {
}
