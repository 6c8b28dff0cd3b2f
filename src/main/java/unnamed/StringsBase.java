package unnamed;

/**
 * Base of the string helper classes; it adds no members of its own.
 */
public abstract class StringsBase {
}
