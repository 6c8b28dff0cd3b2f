/*
 * Runs a background status check that reconciles saved optimization flags with what the device
 * reports, then posts the outcome to the main thread. In game mode run probes the selected game's
 * configuration and clears the stored optimized and sensitivity flags the probe does not confirm.
 * In system mode it clears system_enabled unless the settings are confirmed applied. Whether the
 * checks succeed or throw an Exception, one ResultCallbackTask carrying the result or the error is
 * posted.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class StateLoader implements Runnable {
    public final Context context;
    public final ResultListener callback;
    public final boolean gameMode;
    public final boolean maxMode;
    public final int slotIndex;

    public StateLoader(boolean gameMode, boolean maxMode, Context context, int slotIndex, ResultListener callback) {
        this.gameMode = gameMode;
        this.maxMode = maxMode;
        this.context = context;
        this.slotIndex = slotIndex;
        this.callback = callback;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Exception error;
        StatusResult statusResult = null;
        try {
            // A failure here or in any later check jumps to the catch, which leaves statusResult
            // null and delivers the exception instead.
            ToolsHelper.requireShizuku();
            if (this.gameMode) {
                ProbeResult probe = ToolsHelper.readGameConfigs(this.maxMode);
                if (probe.supported) {
                    // A supported but unreadable probe becomes an error rather than "not
                    // optimized", so the stored flags stay untouched.
                    if (!probe.readable) {
                        throw new Exception("Thiết bị không hỗ trợ kiểm tra trạng thái tối ưu.");
                    }
                    // The optimized flag is kept only if the probe shows the config applied, a
                    // mode resolving to the same name as "performance", and an fps numerically
                    // equal to the floor supported rate for slotIndex.
                    boolean stateMatches = PrefsHelper.hasOptimizedFlag(this.context, this.maxMode) && probe.applied && ToolsHelper.resolveModeName(probe.mode).equals(ToolsHelper.resolveModeName("performance")) && ToolsHelper.isNumericallyEqual(probe.fps, String.valueOf(ToolsHelper.floorSupportedFps(this.slotIndex)));
                    boolean sensitivityApplied = ToolsHelper.isSensitivityApplied(this.context, this.maxMode, probe);
                    // Flags are only ever cleared here, never set, so a stale true becomes false
                    // but a false stays false.
                    if (PrefsHelper.hasOptimizedFlag(this.context, this.maxMode) && !stateMatches) {
                        PrefsHelper.setOptimized(this.context, this.maxMode, false);
                    }
                    if (PrefsHelper.isSensitivityEnabled(this.context, this.maxMode) && !sensitivityApplied) {
                        PrefsHelper.setSensitivityEnabled(this.context, this.maxMode, false);
                    }
                    statusResult = new StatusResult(true);
                } else {
                    // Without probe support, only the applied state from readGameState is checked,
                    // and any enabled sensitivity flag is always cleared.
                    boolean stateMatches = PrefsHelper.hasOptimizedFlag(this.context, this.maxMode) && ToolsHelper.readGameState(this.slotIndex, this.maxMode).applied;
                    if (PrefsHelper.hasOptimizedFlag(this.context, this.maxMode) && !stateMatches) {
                        PrefsHelper.setOptimized(this.context, this.maxMode, false);
                    }
                    if (PrefsHelper.isSensitivityEnabled(this.context, this.maxMode)) {
                        PrefsHelper.setSensitivityEnabled(this.context, this.maxMode, false);
                    }
                    statusResult = new StatusResult(false);
                }
            } else {
                // System mode counts as applied only when the enabled flag, the saved snapshot
                // marker and the live settings check all agree.
                boolean systemApplied = PrefsHelper.isSystemEnabled(this.context) && this.context.getSharedPreferences(PrefsHelper.PREFS, Context.MODE_PRIVATE).getBoolean("system_snapshot_ready", false) && ToolsHelper.isSystemSettingsApplied();
                if (this.context.getSharedPreferences(PrefsHelper.PREFS, Context.MODE_PRIVATE).getBoolean("system_enabled", false) && !systemApplied) {
                    PrefsHelper.setSystemEnabled(this.context, false);
                }
                statusResult = new StatusResult(true);
            }
            error = null;
        } catch (Exception e) {
            error = e;
            if (this.gameMode) {
                // Only game-mode errors pass through translateError; system-mode exceptions reach
                // the callback unchanged.
                error = ToolsHelper.translateError(e);
            }
        }
        new Handler(Looper.getMainLooper()).post(new ResultCallbackTask(this.callback, statusResult, error, 2));
    }
}
