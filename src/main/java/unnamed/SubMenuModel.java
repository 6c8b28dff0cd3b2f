/*
 * A MenuBuilder nested under a parent menu, holding the header view, icon and title used when it
 * is shown.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Menu opened from an item of a parent menu. Its header shows a custom view, or else the item's
 * icon and title.
 */
public class SubMenuModel extends MenuBuilder {
    public MenuBuilder parent;
    public View headerView;
    public Drawable headerIcon;
    public CharSequence headerTitle;

    /**
     * Closing the whole chain also closes the parent menu.
     */
    @Override
    public void close(boolean allMenusAreClosing) {
        // The submenu's own close runs first. With allMenusAreClosing the call then moves up to
        // the parent, so parent must be set.
        super.close(allMenusAreClosing);
        if (allMenusAreClosing) {
            parent.close(true);
        }
    }
}
