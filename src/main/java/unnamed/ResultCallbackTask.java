/*
 * Carries a captured result and error to a listener in a single run call.
 */
package unnamed;

/**
 * Hands a background result to a listener; posted to the main thread.
 * kind 2: the state check of StateLoader.
 */
public final class ResultCallbackTask implements Runnable {
    public final ResultListener listener;
    public final StatusResult result;
    public final Exception error;
    public final int kind;

    public ResultCallbackTask(ResultListener listener, StatusResult result, Exception error, int kind) {
        this.listener = listener;
        this.result = result;
        this.error = error;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // A null listener makes the task do nothing, and kind plays no part in delivery.
        if (this.listener != null) {
            this.listener.onResult(this.result, this.error);
        }
    }
}
