/*
 * Maps request codes to string keys and keys to callback records. A result is delivered at once
 * when its key has a live callback and is still listed in launched; otherwise it is kept in
 * pendingResults. A kept raw result replaces any parsed result under the same key.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;

import androidx.activity.result.ActivityResult;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Routes activity results to the callback registered under the request's key. A result that
 * arrives while no callback is registered is kept (results / pendingResults) until one is.
 */
public class ResultRegistryImpl {
    /** Receives one result. */
    public interface Callback {
        void onResult(Object result);
    }

    /** The callback registered for a key; null while the owner is stopped. */
    public static final class CallbackRecord {
        public final Callback callback;

        public CallbackRecord(Callback callback) {
            this.callback = callback;
        }
    }

    public final HashMap<Integer, String> keys = new HashMap<>();
    public final HashMap<String, CallbackRecord> callbacks = new HashMap<>();
    /** Raw results (ActivityResult) waiting for a callback. */
    public final Bundle pendingResults = new Bundle();
    /** Parsed results waiting for a callback. */
    public final HashMap<String, Object> results = new HashMap<>();
    /** Keys that were launched and still wait for their result. */
    public final ArrayList<String> launched = new ArrayList<>();

    public void dispatchResult(int requestCode, Object result) {
        // Runs synchronously: the DispatchRunnable runs on the calling thread and is not posted.
        new DispatchRunnable(this, requestCode, 0, new ResultHolder(result)).run();
    }

    /** Delivers an activity result; false when no key is registered for the request code. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        String key = keys.get(requestCode);
        if (key == null) {
            return false;
        }
        CallbackRecord record = callbacks.get(key);
        // All three conditions must hold. A stopped owner has a null callback, so its result is
        // kept, not lost.
        if (record != null && record.callback != null && launched.contains(key)) {
            // Once the key is removed, a second result for the same launch is kept instead of
            // being delivered again.
            launched.remove(key);
            record.callback.onResult(new ActivityResult(resultCode, data));
        } else {
            // The parsed entry is dropped, so the raw ActivityResult is the only value waiting
            // under this key.
            results.remove(key);
            pendingResults.putParcelable(key, new ActivityResult(resultCode, data));
        }
        // Returns true even when the result was kept, because the request code belonged to this
        // registry.
        return true;
    }
}
