package unnamed;

/**
 * The owner of a ProgressStateBase; the kind of host decides the tracker's mode.
 */
public interface ProgressHost {
}
