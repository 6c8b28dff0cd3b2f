/*
 * The shared fields of a one-shot progress value: its host, mode, completion flag, progress and
 * the callbacks that depend on it. Each subclass defines how markComplete finishes it.
 */
package unnamed;

import java.util.ArrayList;

/**
 * A value that completes once and then tells the callbacks that depend on it.
 */
public abstract class ProgressStateBase {
    public final ProgressHost host;
    public int mode;
    public boolean completed;
    public int progress;
    public final ArrayList callbacks = new ArrayList();

    public ProgressStateBase(ProgressHost host) {
        this.host = host;
    }

    public abstract void markComplete(int value);
}
