package unnamed;

/**
 * The host kind whose trackers run in mode 2 (ProgressTracker); every other host gives mode 3.
 */
public class ProgressHostImpl implements ProgressHost {
}
