package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class StateTracker {

    public LifecycleState currentState;

    public EventObserver observer;

    /**
     * A move to a lower state applies before the observer runs. A move to a higher state applies
     * only after it returns.
     */
    public final void handleLifecycleEvent(EventSource source, LifecycleEvent event) {
        LifecycleState next = event.targetState();
        LifecycleState current = this.currentState;
        Intrinsics.checkNotNull(current, "state1");
        // while the observer runs, the lower of the old and new states is kept
        this.currentState = next.compareTo(current) < 0 ? next : this.currentState;
        observer.onEvent(source, event);
        this.currentState = next;
    }
}
