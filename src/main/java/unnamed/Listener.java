package unnamed;

/**
 * Marker for objects whose annotated methods are called back by CallbackRegistry (the role of
 * LifecycleObserver). It declares no members.
 */
public interface Listener {
}
