/*
 * Wraps an immediate result so that dispatchResult can pass it through DispatchRunnable.
 */
package unnamed;

/** A result that is ready at launch time, so no other activity needs to be started. */
public final class ResultHolder {
    public final Object result;

    public ResultHolder(Object result) {
        this.result = result;
    }
}
