package unnamed;

/**
 * Source of the events StateTracker forwards. It is the same role as LifecycleSource.
 */
public interface EventSource extends LifecycleSource {
}
