/*
 * Callbacks for a performance job: any number of progress messages, followed by one final result.
 */
package unnamed;

/**
 * Receives the steps and the outcome of a performance job, on the main thread.
 */
public interface ProgressCallback {
    void showProgress(String message);

    /**
     * Called once at the end; null means success.
     */
    void showResult(Exception exceptionOrNull);
}
