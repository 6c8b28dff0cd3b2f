/*
 * A two-method interface for start and stop notifications, with no shown callers.
 */
package unnamed;

/**
 * Start and stop notifications (StorageInstaller's instance part implements them).
 */
public interface Callbacks {
    void onStart();

    void onStop();
}
