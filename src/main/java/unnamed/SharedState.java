package unnamed;

/**
 * The object SharedHolder shares; it has no members.
 */
public final class SharedState {
}
