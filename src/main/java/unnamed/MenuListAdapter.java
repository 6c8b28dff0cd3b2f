/*
 * Maps list positions onto the menu's visible items around one gap. updateSelection caches the
 * hidden item's position in selectedIndex at construction and before each change notification, and
 * getCount and getItem both depend on that cached value to drop one from the count and shift later
 * positions up by one. Rows are inflated only when no view is recycled, then bound to their item.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.solnolia.skinff.R;

import java.util.ArrayList;

/**
 * Shows the items of menu.visibleItems, leaving out menu.expandedItem.
 */
public final class MenuListAdapter extends BaseAdapter {
    public final ExpandedMenuPresenter host;
    /**
     * Index of the hidden item in menu.visibleItems, or -1 when there is none. It is recomputed on every
     * notifyDataSetChanged.
     */
    public int selectedIndex;

    public MenuListAdapter(ExpandedMenuPresenter host) {
        this.selectedIndex = -1;
        this.host = host;
        this.updateSelection();
    }

    @SuppressWarnings("unchecked")
    public void updateSelection() {
        MenuBuilder menu = this.host.menu;
        MenuItemModel selectedItem = menu.expandedItem;
        if (selectedItem != null) {
            // The return value is ignored; the list is read from the visibleItems field instead.
            menu.getVisibleItems();
            ArrayList<MenuItemModel> items = menu.visibleItems;
            int count = items.size();
            for (int i = 0; i < count; ++i) {
                MenuItemModel menuItem = items.get(i);
                // Compares by identity, so an equal but distinct item object is not taken for the
                // expanded one.
                if (menuItem == selectedItem) {
                    this.selectedIndex = i;
                    return;
                }
            }
        }
        this.selectedIndex = -1;
    }

    @SuppressWarnings("unchecked")
    @Override
    public MenuItemModel getItem(int position) {
        MenuBuilder menu = this.host.menu;
        menu.getVisibleItems();
        ArrayList<MenuItemModel> items = menu.visibleItems;
        int index = position;
        // With items A, B, C, D and selectedIndex 2, positions 0, 1 and 2 map to indexes 0, 1 and
        // 3, giving A, B and D and skipping C.
        if (this.selectedIndex >= 0 && index >= this.selectedIndex) ++index;
        return items.get(index);
    }

    @Override
    public int getCount() {
        MenuBuilder menu = this.host.menu;
        menu.getVisibleItems();
        int itemCount = menu.visibleItems.size();
        // One less than the visible count while an item is hidden, matching the positions getItem
        // shifts past it.
        return this.selectedIndex < 0 ? itemCount : itemCount - 1;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when the hidden item moves ahead
        // of it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = this.host.inflater;
            convertView = inflater.inflate(R.layout.abc_list_menu_item_layout, parent, false);
        }
        // The cast requires the inflated layout's root, and any recycled view passed in, to be a
        // MenuItemView.
        MenuItemView itemView = (MenuItemView)convertView;
        MenuItemModel menuItem = this.getItem(position);
        itemView.bind(menuItem);
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        // selectedIndex is recomputed before listeners are told, since their next getCount and
        // getItem calls read it.
        this.updateSelection();
        super.notifyDataSetChanged();
    }
}
