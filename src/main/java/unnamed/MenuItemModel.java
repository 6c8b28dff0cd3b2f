/*
 * Plain mutable model of one menu entry; a view binds its fields for display, and invoke runs the
 * attached action and reports whether there was one to run.
 */
package unnamed;

import android.graphics.drawable.Drawable;

/**
 * One entry of a MenuBuilder: title, icon, state, and either an action or a submenu.
 */
public class MenuItemModel {
    public CharSequence title;
    public Drawable icon;
    public boolean enabled = true;
    public boolean visible = true;
    public Runnable action;
    public SubMenuModel subMenu;

    /**
     * Runs the item's action; false when it has none.
     */
    public boolean invoke() {
        if (action == null) {
            return false;
        }
        action.run();
        return true;
    }
}
