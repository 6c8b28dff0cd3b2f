/*
 * Handles transition callbacks in one of two modes fixed by the constructor. Mode 0 runs its
 * owner's animators once the observed transition finishes. Mode 1 treats the owner as a
 * TransitionGroup: it starts the group on the first child start and ends it when the count of
 * running children reaches zero. Each listener removes itself from a transition when that
 * transition finishes.
 */
package unnamed;

public final class CounterListener extends TransitionCallback
{
    // 0: starts the owner once the observed transition ends; 1: counts down the owning group.
    public final int mode;
    public Transition owner;

    public CounterListener(final Transition owner) {
        this.mode = 0;
        this.owner = owner;
    }

    /**
     * Leaves owner null, so it must be set to a TransitionGroup before any callback arrives,
     * because mode 1 casts it.
     */
    public CounterListener() {
        this.mode = 1;
    }

    @Override
    public final void onFinish(final Transition transition) {
        switch (mode) {
            case 0: {
                this.owner.runAnimators();
                transition.removeListener(this);
                return;
            }
            default: {
                final TransitionGroup group = (TransitionGroup)this.owner;
                // runningCount must equal the number of children before they finish. The child
                // that brings it to zero clears started, so a later run can start the group again.
                if (--group.runningCount == 0) {
                    group.started = false;
                    group.end();
                }
                transition.removeListener(this);
                break;
            }
        }
    }

    @Override
    public void onStart(final Transition transition) {
        switch (mode) {
            case 1: {
                final TransitionGroup group = (TransitionGroup)this.owner;
                if (!group.started) {
                    group.start();
                    group.started = true;
                }
                return;
            }
            default:
                return;
        }
    }
}
