package unnamed;

/** Hands results to a ResultRegistryImpl. */
public final class ResultDispatcher {
    public final ResultRegistryImpl registry;

    public ResultDispatcher(ResultRegistryImpl registry) {
        this.registry = registry;
    }
}
