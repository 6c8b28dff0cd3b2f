/*
 * Single-method test that accepts or rejects one menu item.
 */
package unnamed;

public interface ItemFilter {
    boolean accept(MenuItemModel menuItem);
}
