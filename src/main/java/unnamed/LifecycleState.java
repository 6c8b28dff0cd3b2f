package unnamed;

/**
 * Lifecycle states in rising order (the role of androidx.lifecycle.Lifecycle.State); compareTo
 * follows this order.
 */
public enum LifecycleState {
    DESTROYED,
    INITIALIZED,
    CREATED,
    STARTED,
    RESUMED
}
