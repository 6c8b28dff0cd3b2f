package unnamed;

import android.content.Context;

import java.util.ArrayList;

/**
 * A menu: its items, the presenters that show it, and the item whose action view is expanded.
 */
public class MenuBuilder implements ProfileItem {
    public Context context;
    public final ArrayList<MenuItemModel> items = new ArrayList<>();
    public final ArrayList<ExpandedMenuPresenter> presenters = new ArrayList<>();
    /**
     * The visible items shown in the list, refreshed by getVisibleItems().
     */
    public final ArrayList<MenuItemModel> visibleItems = new ArrayList<>();
    /**
     * The item whose action view is expanded, or null.
     */
    public MenuItemModel expandedItem;

    /**
     * Refreshes visibleItems from the visible items and returns it.
     */
    public ArrayList<MenuItemModel> getVisibleItems() {
        visibleItems.clear();
        for (MenuItemModel item : items) {
            if (item.visible) {
                visibleItems.add(item);
            }
        }
        return visibleItems;
    }

    public boolean hasVisibleItems() {
        for (MenuItemModel item : items) {
            if (item.visible) {
                return true;
            }
        }
        return false;
    }

    public void addMenuPresenter(ExpandedMenuPresenter presenter, Context context) {
        presenters.add(presenter);
        presenter.initForMenu(context, this);
    }

    /**
     * Tells every presenter the menu closes; allMenusAreClosing also closes the parent menus.
     */
    public void close(boolean allMenusAreClosing) {
        for (ExpandedMenuPresenter presenter : new ArrayList<>(presenters)) {
            presenter.onCloseMenu(this, allMenusAreClosing);
        }
    }

    /**
     * Runs the item. An item with a submenu opens it through the presenter (or the menu's own
     * presenters); other items close the menu unless flag 1 (no close) is given. Returns whether
     * anything was done.
     */
    public boolean performItemAction(MenuItemModel item, ExpandedMenuPresenter presenter, int flags) {
        if (item == null || !item.enabled) {
            return false;
        }
        boolean invoked = item.invoke();
        if (item.subMenu != null) {
            if (presenter != null) {
                invoked |= presenter.onSubMenuSelected(item.subMenu);
            } else {
                for (ExpandedMenuPresenter own : presenters) {
                    if (own.onSubMenuSelected(item.subMenu)) {
                        invoked = true;
                        break;
                    }
                }
            }
            if (!invoked) {
                close(true);
            }
        } else if ((flags & 1) == 0) {
            close(true);
        }
        return invoked;
    }
}
