/*
 * Holds a set of listeners and the current activity as shared state that other threads can read
 * without locking.
 */
package unnamed;

import androidx.activity.ComponentActivity;

import java.util.concurrent.CopyOnWriteArraySet;

public final class ActivityHolder {
    public final CopyOnWriteArraySet listeners = new CopyOnWriteArraySet();
    public volatile ComponentActivity activity;
}
