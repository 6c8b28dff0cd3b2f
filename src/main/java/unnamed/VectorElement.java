package unnamed;

/**
 * Base of the elements of a vector drawable tree.
 */
public abstract class VectorElement {
}
