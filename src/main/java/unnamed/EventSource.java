package unnamed;

/**
 * Source of the events StateTracker forwards.
 */
public interface EventSource extends LifecycleSource {
}
