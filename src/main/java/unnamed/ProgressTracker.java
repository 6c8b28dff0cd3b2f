/*
 * Picks a mode from the host's type when constructed. On the first markComplete it records the
 * value and passes each registered ChainedCallback to its own attach method.
 */
package unnamed;

import java.util.ArrayList;

public class ProgressTracker extends ProgressStateBase {
    public int index;

    public ProgressTracker(ProgressHost host) {
        super(host);
        if (host instanceof ProgressHostImpl) {
            this.mode = 2;
        } else {
            this.mode = 3;
        }
    }

    @Override
    public final void markComplete(int value) {
        // Calls after the first are ignored, so the first value sticks and the callbacks run once.
        if (this.completed) {
            return;
        }
        this.completed = true;
        this.progress = value;
        ArrayList callbacks = this.callbacks;
        int size = callbacks.size();
        for (int i = 0; i < size; i++) {
            ChainedCallback chainedCallback = (ChainedCallback) callbacks.get(i);
            chainedCallback.attach(chainedCallback);
        }
    }
}
