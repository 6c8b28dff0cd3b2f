package unnamed;

/** A handle on a class (like a Kotlin KClass). */
public interface ClassHandle {
}
