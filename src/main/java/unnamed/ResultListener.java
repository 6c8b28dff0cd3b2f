/*
 * Both outcomes come through one callback, so implementations check error before using the result.
 */
package unnamed;

/**
 * Receives the outcome of a StateLoader check on the main thread: the result on success, or the
 * error (result null).
 */
public interface ResultListener {
    void onResult(StatusResult result, Exception error);
}
