/*
 * Reacts to Shizuku's binder arriving by posting to ShizukuManager.mainHandler, which then runs
 * the pending action for the current activity.
 */
package unnamed;

import android.app.Activity;

import rikka.shizuku.Shizuku;

/**
 * Shizuku's service came up: the attached activity gets its state refreshed and its waiting
 * action run if Shizuku is now ready.
 */
public final class BinderReceivedListener implements Shizuku.OnBinderReceivedListener {
    @Override
    public final void onBinderReceived() {
        ShizukuManager.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The activity reference is read when the posted task runs, not when the binder
                // arrived, and the result is passed as it is, even if null.
                ShizukuManager.runPendingAction((Activity) ShizukuManager.activityRef.get());
            }
        });
    }
}
