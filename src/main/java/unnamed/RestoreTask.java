/*
 * Does one job, chosen by kind: turning the system boost on or off, applying the saved boosts
 * again at start, or showing a status message. Kinds 0 and 1 report exactly once through
 * PerformanceTuner.notifyResult, with null on success or a translated error. Kind 3 records its
 * outcome in restore_pending: any failure sets it, and it is cleared only when every step
 * succeeds.
 */
package unnamed;

import android.content.Context;

/**
 * Performance and status work, by kind.
 * kind 0: turn the system boost on (worker thread; reports to callback).
 * kind 1: turn the system boost off and put back the saved settings (worker thread).
 * kind 3: on app start, apply again the boosts that are on, since a reboot or the system may have
 *         reset them (worker thread; silent, a failure leaves restore_pending set).
 * kind 6: status "please wait" (main thread).
 * kind 7: status "done" (main thread).
 */
public final class RestoreTask implements Runnable {
    public final Context context;
    public final int kind;
    public final ProgressCallback callback;

    public RestoreTask(Context context, int kind) {
        this(context, kind, null);
    }

    public RestoreTask(Context context, int kind, ProgressCallback callback) {
        this.context = context;
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
            case 1: {
                Exception failure = null;
                try {
                    if (this.kind == 0) {
                        try {
                            // The enabled flag is written only after applySystemSettings returns,
                            // so a failed apply never records the boost as on.
                            PerformanceTuner.applySystemSettings(this.context, this.callback);
                            PrefsHelper.setSystemEnabled(this.context, true);
                        } catch (Exception e) {
                            // Whatever was changed is put back, so a half-applied boost is not left on.
                            try {
                                PerformanceTuner.restoreSystemSettings(this.context, null);
                            } catch (Exception ignored) {
                            }
                            // The apply error is rethrown, so the caller learns why the apply
                            // failed and not about any error from the restore.
                            throw e;
                        }
                    } else {
                        PerformanceTuner.restoreSystemSettings(this.context, this.callback);
                        // Likewise, the flag is cleared only after the restore succeeds.
                        PrefsHelper.setSystemEnabled(this.context, false);
                    }
                } catch (Exception e) {
                    // translateError gives the exception that the user is shown; failure stays
                    // null on success.
                    failure = ToolsHelper.translateError(e);
                }
                PerformanceTuner.notifyResult(this.callback, failure);
                return;
            }
            case 3:
                restoreBoosts();
                return;
            case 6:
                SnackbarHelper.showStatus(this.context, "Vui lòng chờ", true, 0, false);
                return;
            default:
                SnackbarHelper.showStatus(this.context, "Xong", false, 1, true);
        }
    }

    private void restoreBoosts() {
        boolean failed = false;
        try {
            ToolsHelper.requireShizuku();
        } catch (Exception e) {
            // Without Shizuku nothing can be applied now; the restore waits for a later start.
            markPending(e);
            return;
        }
        try {
            // The system boost is applied again only when it is recorded as on and is not already
            // in effect.
            if (PrefsHelper.isSystemEnabled(this.context) && !ToolsHelper.isSystemSettingsApplied()) {
                PerformanceTuner.applySystemSettings(this.context, null);
            }
        } catch (Exception e) {
            failed = true;
            markPending(e);
        }
        // Both variants are tried. A failure in one is recorded but does not stop the other.
        boolean[] variants = {false, true};
        for (boolean isMax : variants) {
            // A variant is skipped unless a boost is on and the game's own settings were saved
            // first.
            if (!PrefsHelper.hasPerformanceOverrides(this.context, isMax) || !PrefsHelper.isSnapshotReady(this.context, isMax)) {
                continue;
            }
            try {
                PerformanceTuner.applyOverrides(this.context, isMax, PerformanceTuner.savedLevel(this.context, isMax), null);
            } catch (Exception e) {
                failed = true;
                markPending(e);
            }
        }
        // restore_pending is cleared only when Shizuku was available and every apply succeeded.
        if (!failed) {
            PrefsHelper.getPerformancePrefs(this.context).edit().putBoolean("restore_pending", false).commit();
        }
    }

    private void markPending(Exception e) {
        // Only the pending flag is stored; the exception itself is dropped.
        PrefsHelper.getPerformancePrefs(this.context).edit().putBoolean("restore_pending", true).commit();
    }
}
