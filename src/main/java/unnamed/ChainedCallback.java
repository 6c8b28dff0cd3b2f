/*
 * Callback contract with a single method, attach, which receives another ChainedCallback.
 */
package unnamed;

public interface ChainedCallback {

    void attach(ChainedCallback next);
}
