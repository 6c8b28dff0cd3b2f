/*
 * Holds a settable reference to the registry that receives results.
 */
package unnamed;

/** Hands results to a ResultRegistryImpl. */
public final class ResultDispatcher {
    public ResultRegistryImpl registry;
}
