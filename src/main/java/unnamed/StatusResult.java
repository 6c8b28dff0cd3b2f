/*
 * Carries one flag, set once at construction, telling the caller which path of a state check was
 * available.
 */
package unnamed;

/**
 * Outcome of a state check. supportedPath is true when the full path (Game Manager, or the
 * system settings) could be checked, false when the game only has the compatibility path.
 */
public final class StatusResult {
    public final boolean supportedPath;

    public StatusResult(boolean supportedPath) {
        this.supportedPath = supportedPath;
    }
}
