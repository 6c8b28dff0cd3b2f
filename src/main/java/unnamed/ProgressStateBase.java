package unnamed;

import java.util.ArrayList;

/**
 * A value that completes once and then tells the callbacks that depend on it.
 */
public class ProgressStateBase {
    public final ProgressHost host;
    public int mode;
    public boolean completed;
    public int progress;
    public final ArrayList callbacks = new ArrayList();

    public ProgressStateBase(ProgressHost host) {
        this.host = host;
    }

    public void markComplete(int value) {
        if (this.completed) {
            return;
        }
        this.completed = true;
        this.progress = value;
        for (int i = 0; i < this.callbacks.size(); i++) {
            ChainedCallback chainedCallback = (ChainedCallback) this.callbacks.get(i);
            chainedCallback.attach(chainedCallback);
        }
    }
}
