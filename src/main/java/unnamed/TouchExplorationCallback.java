/*
 * Callback that TouchExplorationListenerWrapper forwards platform touch-exploration changes to.
 */
package unnamed;

/**
 * Told when the accessibility touch-exploration mode is switched on or off.
 */
public interface TouchExplorationCallback {
    void onTouchExplorationStateChanged(boolean enabled);
}
