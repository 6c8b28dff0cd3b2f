package unnamed;

/**
 * Told when a menu (a ProfileItem) opens a submenu or closes.
 */
public interface BoostListener {
    boolean onOpenSubMenu(ProfileItem item);

    void onCloseMenu(ProfileItem item, boolean allMenusAreClosing);
}
