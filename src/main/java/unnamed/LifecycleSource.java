package unnamed;

/**
 * Marker for the owner passed to observer methods as their first argument (the role of
 * LifecycleOwner). It declares no members.
 */
public interface LifecycleSource {
}
