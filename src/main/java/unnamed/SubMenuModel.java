package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Menu opened from an item of a parent menu. Its header shows a custom view, or else the item's
 * icon and title.
 */
public class SubMenuModel extends MenuBuilder {
    public final MenuBuilder parent;
    public final MenuItem2 item;
    public View headerView;
    public Drawable headerIcon;
    public CharSequence headerTitle;

    public SubMenuModel(MenuBuilder parent, MenuItem2 item) {
        super(parent.context);
        this.parent = parent;
        this.item = item;
        this.headerIcon = item.icon;
        this.headerTitle = item.title;
        item.subMenu = this;
    }

    /**
     * Closing the whole chain also closes the parent menu.
     */
    @Override
    public void close(boolean allMenusAreClosing) {
        super.close(allMenusAreClosing);
        if (allMenusAreClosing) {
            parent.close(true);
        }
    }
}
