package unnamed;

/**
 * Receives every event of a source together with the source itself.
 */
public interface EventObserver extends Listener {
    void onEvent(EventSource source, LifecycleEvent event);
}
