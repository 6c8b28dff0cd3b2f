package unnamed;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

/**
 * Applies performance or sensitivity settings for one profile, selected by isAlternate. On failure
 * it restores the earlier preferences and tries to reapply the previous configuration. Either way
 * the result is reported once through notifyResult.
 */
public final class ResetWithRollbackTask implements Runnable {
    public final ProgressCallback callback;
    public final Context context;
    public final boolean gameManagerEnabled;
    public final boolean isAlternate;
    public final int level;
    public final boolean resetFlag;
    public final float sensitivity;

    public ResetWithRollbackTask(Context context, boolean isAlternate, ProgressCallback progressCallback, boolean gameManagerEnabled, float sensitivity, boolean resetFlag, int level) {
        this.context = context;
        this.isAlternate = isAlternate;
        this.callback = progressCallback;
        this.gameManagerEnabled = gameManagerEnabled;
        this.sensitivity = sensitivity;
        this.resetFlag = resetFlag;
        this.level = level;
    }

    @Override
    public final void run() {
        ProgressCallback callback = this.callback;
        float sensitivity = this.sensitivity;
        int level = this.level;
        Context context = this.context;
        boolean isAlternate = this.isAlternate;
        // State captured before anything is written. The catch block restores it.
        boolean wasOptimized = ShizukuModInstaller.hasOptimizedFlag(context, isAlternate);
        boolean wasSensitivityEnabled = ShizukuModInstaller.isSensitivityEnabled(context, isAlternate);
        float previousSensitivity = ShizukuModInstaller.getSensitivity(context, isAlternate);
        boolean hadSnapshot = ShizukuModInstaller.isSnapshotReady(context, isAlternate);
        // State read back after the new settings were written; used when the rollback fails
        boolean nowOptimized = wasOptimized;
        boolean nowSensitivityEnabled = wasSensitivityEnabled;
        Exception finalFailure;
        try {
            PerformanceTuner.ensureReady();
            // Below API 30 the task fails with a user-facing message before touching any settings.
            if (Build.VERSION.SDK_INT < 30) {
                throw new Exception("C\u1ea7n Android 11 tr\u1edf l\u00ean. Thi\u1ebft b\u1ecb c\u1ee7a b\u1ea1n kh\u00f4ng h\u1ed7 tr\u1ee3.");
            }
            PerformanceTuner.prepare(context, isAlternate, callback);
            // A missing preference counts as supported because the default is true.
            if (this.gameManagerEnabled && !ShizukuModInstaller.getPerformancePrefs(context).getBoolean(ShizukuModInstaller.prefixFor(isAlternate).concat("game_manager_supported"), true)) {
                throw new Exception("SKINFF_SENSITIVITY_UNSUPPORTED");
            }
            if (this.gameManagerEnabled) {
                ShizukuModInstaller.setSensitivity(context, isAlternate, sensitivity);
                ShizukuModInstaller.setSensitivityEnabled(context, isAlternate, this.resetFlag);
            } else {
                ShizukuModInstaller.setOptimized(context, isAlternate, this.resetFlag);
            }
            // Read back after writing, so the rollback-failure path knows what was actually
            // stored.
            nowOptimized = ShizukuModInstaller.hasOptimizedFlag(context, isAlternate);
            nowSensitivityEnabled = ShizukuModInstaller.isSensitivityEnabled(context, isAlternate);
            if (ShizukuModInstaller.hasPerformanceOverrides(context, isAlternate)) {
                PerformanceTuner.applyOverrides(context, isAlternate, level, callback);
            } else {
                PerformanceTuner.applyDefaults(context, isAlternate, callback);
            }
            // commit writes synchronously. This marker is set only on the success path.
            ShizukuModInstaller.getPerformancePrefs(context).edit().putBoolean(ShizukuModInstaller.prefixFor(isAlternate).concat("independent_state_v50"), true).commit();
            finalFailure = null;
        } catch (Exception exception) {
            // Preferences are restored first, before any attempt to reapply configuration.
            ShizukuModInstaller.setOptimized(context, isAlternate, wasOptimized);
            ShizukuModInstaller.setSensitivityEnabled(context, isAlternate, wasSensitivityEnabled);
            ShizukuModInstaller.setSensitivity(context, isAlternate, previousSensitivity);
            // A null message is treated as empty. Lowercasing with Locale.ROOT lets the markers
            // match whatever the device locale.
            String lowerCase = exception.getMessage() == null ? "" : exception.getMessage().toLowerCase(Locale.ROOT);
            boolean z9 = false;
            if (lowerCase.contains("skinff_game_reset_failed") || lowerCase.contains("skinff_sensitivity_unsupported")) {
                z9 = true;
            }
            // Stored flags and the previous state are cleared only when a marker matched and the
            // failure is also a game service crash.
            if (z9 && PerformanceTuner.isGameServiceCrash(exception)) {
                ShizukuModInstaller.clearOptimizedFlags(context, isAlternate);
                ShizukuModInstaller.clearPreviousState(context, isAlternate);
            }
            boolean rollbackFailed = false;
            // Reapply only if a snapshot exists now. Otherwise, if none existed at the start,
            // clear the saved previous state.
            if (!z9 && ShizukuModInstaller.isSnapshotReady(context, isAlternate)) {
                try {
                    // Overrides if either mode was on before, defaults otherwise. A null callback
                    // means no progress is reported during rollback.
                    if (wasOptimized || wasSensitivityEnabled) {
                        PerformanceTuner.applyOverrides(context, isAlternate, level, null);
                    } else {
                        PerformanceTuner.applyDefaults(context, isAlternate, null);
                    }
                } catch (Exception rollbackException) {
                    rollbackFailed = true;
                }
            } else if (!hadSnapshot) {
                ShizukuModInstaller.clearPreviousState(context, isAlternate);
            }
            // When rollback fails, a mode stays on if it was on before or after. The sensitivity
            // keeps the new value if the new state had it enabled. For example,
            // wasSensitivityEnabled false and nowSensitivityEnabled true give enabled true and the
            // new sensitivity.
            if (rollbackFailed) {
                ShizukuModInstaller.setOptimized(context, isAlternate, nowOptimized || wasOptimized);
                boolean z10 = true;
                if (!nowSensitivityEnabled && !wasSensitivityEnabled) {
                    z10 = false;
                }
                ShizukuModInstaller.setSensitivityEnabled(context, isAlternate, z10);
                ShizukuModInstaller.setSensitivity(context, isAlternate, nowSensitivityEnabled ? sensitivity : previousSensitivity);
            }
            Exception failureWithOptionalConfig = PerformanceTuner.wrapFailure(exception);
            finalFailure = failureWithOptionalConfig;
            if (rollbackFailed) {
                // Appends a user-facing note that the configuration may be partly applied.
                finalFailure = new Exception(failureWithOptionalConfig.getMessage() + " C\u1ea5u h\u00ecnh c\u00f3 th\u1ec3 \u0111\u00e3 \u00e1p d\u1ee5ng m\u1ed9t ph\u1ea7n; h\u00e3y b\u1ea5m KH\u00d4I PH\u1ee4C.");
            }
        }
        // Reached on both paths. A null failure means success.
        PerformanceTuner.notifyResult(callback, finalFailure);
    }
}
