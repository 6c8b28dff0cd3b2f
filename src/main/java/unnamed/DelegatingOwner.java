package unnamed;

/**
 * Owner implementation that only holds a DrawerCallback.
 */
public final class DelegatingOwner implements Owner {
    public final DrawerCallback callback;

    public DelegatingOwner(DrawerCallback callback) {
        this.callback = callback;
    }
}
