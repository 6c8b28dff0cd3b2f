package unnamed;

/**
 * Reads and changes the optimized state of one ProfileItem.
 */
public interface BoostListener {
    boolean isOptimized(ProfileItem item);

    void setOptimized(ProfileItem item, boolean optimized);
}
