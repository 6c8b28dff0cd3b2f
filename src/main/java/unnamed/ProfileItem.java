package unnamed;

/**
 * A menu that a BoostListener is told about when it opens a submenu or closes.
 */
public interface ProfileItem {
}
