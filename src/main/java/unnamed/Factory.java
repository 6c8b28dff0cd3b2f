package unnamed;

/**
 * What FactoryHolder.create returns. It declares no members.
 */
public interface Factory {
}
