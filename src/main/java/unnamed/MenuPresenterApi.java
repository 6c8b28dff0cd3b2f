/*
 * Contract for objects that display a MenuBuilder: they are set up with a context and a menu,
 * refreshed by updateMenuView, and told about submenu choices, menu closing and item action views.
 */
package unnamed;

import android.content.Context;

/**
 * Shows a MenuBuilder and reacts to its changes.
 */
public interface MenuPresenterApi {
    void initForMenu(Context context, MenuBuilder menu);

    void updateMenuView();

    void setCallback(BoostListener callback);

    boolean onSubMenuSelected(SubMenuModel subMenu);

    void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing);

    boolean flagActionItems();

    boolean expandItemActionView(MenuItemModel item);

    boolean collapseItemActionView(MenuItemModel item);
}
