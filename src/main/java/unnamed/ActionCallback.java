/*
 * A Listener with one no-argument callback, invokeAction, that runs an action.
 */
package unnamed;

public interface ActionCallback extends Listener {
    void invokeAction();
}
