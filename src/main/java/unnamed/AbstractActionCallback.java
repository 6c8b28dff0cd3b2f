/*
 * Base for callbacks: subclasses must supply onRun, and onStart is an optional no-op hook.
 */
package unnamed;

public abstract class AbstractActionCallback {

    public abstract void onRun();

    public void onStart() {
    }
}
