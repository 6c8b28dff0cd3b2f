/*
 * Row widget that mirrors a MenuItemModel: bind copies the title, leading icon, enabled state and
 * visibility onto the TextView and keeps a reference to the item in the item field.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * List row of a menu item: its title, its icon at the start, greyed out when disabled.
 */
public class MenuItemView extends TextView {
    public MenuItemModel item;

    public MenuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bind(MenuItemModel menuItem) {
        this.item = menuItem;
        setText(menuItem.title);
        setCompoundDrawablesRelativeWithIntrinsicBounds(menuItem.icon, null, null, null);
        setEnabled(menuItem.enabled);
        // GONE rather than INVISIBLE, so hidden items take no room in the list.
        setVisibility(menuItem.visible ? VISIBLE : GONE);
    }
}
