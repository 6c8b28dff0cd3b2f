package unnamed;

/**
 * The Factory FactoryHolder supplies unless a subclass overrides create.
 */
public class DefaultFactory implements Factory {
}
