/*
 * run saves the variant's current flags, sensitivity and snapshot state, then writes the requested
 * change through ShizukuModInstaller. It applies the change with PerformanceTuner and records a
 * completion flag. An exception anywhere in that sequence restores the saved preferences, may
 * reapply settings and builds a failure message. notifyResult receives that failure, or null on
 * success.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

/**
 * Turns the optimization or, with forSensitivity, the sensitivity boost on or off (enable) for
 * one game variant (FF MAX when isMaxVariant), then applies the settings. On failure
 * it restores the earlier preferences and tries to reapply the previous configuration. Either way
 * the result is reported once through notifyResult.
 */
public final class ResetWithRollbackTask implements Runnable {
    public final ProgressCallback callback;
    public final Context context;
    public final boolean forSensitivity;
    public final boolean isMaxVariant;
    public final int level;
    public final boolean enable;
    public final float sensitivity;

    public ResetWithRollbackTask(Context context, boolean isMaxVariant, ProgressCallback progressCallback, boolean forSensitivity, float sensitivity, boolean enable, int level) {
        this.context = context;
        this.isMaxVariant = isMaxVariant;
        this.callback = progressCallback;
        this.forSensitivity = forSensitivity;
        this.sensitivity = sensitivity;
        this.enable = enable;
        this.level = level;
    }

    @Override
    public final void run() {
        ProgressCallback callback = this.callback;
        float sensitivity = this.sensitivity;
        int level = this.level;
        Context context = this.context;
        boolean isMaxVariant = this.isMaxVariant;
        // These four readings are taken before anything changes and form the baseline that the
        // catch block restores.
        boolean wasOptimized = ShizukuModInstaller.hasOptimizedFlag(context, isMaxVariant);
        boolean wasSensitivityEnabled = ShizukuModInstaller.isSensitivityEnabled(context, isMaxVariant);
        float previousSensitivity = ShizukuModInstaller.getSensitivity(context, isMaxVariant);
        boolean hadSnapshot = ShizukuModInstaller.isSnapshotReady(context, isMaxVariant);
        // State read back after the new settings were written; used when the rollback fails
        boolean nowOptimized = wasOptimized;
        boolean nowSensitivityEnabled = wasSensitivityEnabled;
        Exception finalFailure;
        try {
            PerformanceTuner.ensureReady();
            // A device below API 30 fails through the same catch path, so this check also triggers
            // the preference restore.
            if (Build.VERSION.SDK_INT < 30) {
                throw new Exception("C\u1ea7n Android 11 tr\u1edf l\u00ean. Thi\u1ebft b\u1ecb c\u1ee7a b\u1ea1n kh\u00f4ng h\u1ed7 tr\u1ee3.");
            }
            PerformanceTuner.prepare(context, isMaxVariant, callback);
            // For the sensitivity feature, a stored game_manager_supported value of false for this
            // variant aborts with a marker message; a missing key counts as supported.
            if (this.forSensitivity && !ShizukuModInstaller.getPerformancePrefs(context).getBoolean(ShizukuModInstaller.prefixFor(isMaxVariant).concat("game_manager_supported"), true)) {
                throw new Exception("SKINFF_SENSITIVITY_UNSUPPORTED");
            }
            if (this.forSensitivity) {
                ShizukuModInstaller.setSensitivity(context, isMaxVariant, sensitivity);
                ShizukuModInstaller.setSensitivityEnabled(context, isMaxVariant, this.enable);
            } else {
                ShizukuModInstaller.setOptimized(context, isMaxVariant, this.enable);
            }
            // Read back after the write but before applying, so a failure during the apply step
            // still knows what was stored.
            nowOptimized = ShizukuModInstaller.hasOptimizedFlag(context, isMaxVariant);
            nowSensitivityEnabled = ShizukuModInstaller.isSensitivityEnabled(context, isMaxVariant);
            if (ShizukuModInstaller.hasPerformanceOverrides(context, isMaxVariant)) {
                PerformanceTuner.applyOverrides(context, isMaxVariant, level, callback);
            } else {
                PerformanceTuner.applyDefaults(context, isMaxVariant, callback);
            }
            // commit writes synchronously, and this flag is set only after the apply call returned
            // without throwing.
            ShizukuModInstaller.getPerformancePrefs(context).edit().putBoolean(ShizukuModInstaller.prefixFor(isMaxVariant).concat("independent_state_v50"), true).commit();
            finalFailure = null;
        } catch (Exception exception) {
            ShizukuModInstaller.setOptimized(context, isMaxVariant, wasOptimized);
            ShizukuModInstaller.setSensitivityEnabled(context, isMaxVariant, wasSensitivityEnabled);
            ShizukuModInstaller.setSensitivity(context, isMaxVariant, previousSensitivity);
            // Markers are matched on the lowercased message; a null message becomes empty and
            // matches neither.
            String lowerMessage = exception.getMessage() == null ? "" : exception.getMessage().toLowerCase(Locale.ROOT);
            boolean markerMatched = false;
            if (lowerMessage.contains("skinff_game_reset_failed") || lowerMessage.contains("skinff_sensitivity_unsupported")) {
                markerMatched = true;
            }
            // Stored flags and previous state are cleared only for a marker failure that
            // PerformanceTuner also classifies as a game service crash.
            if (markerMatched && PerformanceTuner.isGameServiceCrash(exception)) {
                ShizukuModInstaller.clearOptimizedFlags(context, isMaxVariant);
                ShizukuModInstaller.clearPreviousState(context, isMaxVariant);
            }
            boolean rollbackFailed = false;
            // The reapply runs only for non-marker failures with a snapshot present, and without a
            // progress callback. Example: wasOptimized false with wasSensitivityEnabled true still
            // takes the overrides path.
            if (!markerMatched && ShizukuModInstaller.isSnapshotReady(context, isMaxVariant)) {
                try {
                    if (wasOptimized || wasSensitivityEnabled) {
                        PerformanceTuner.applyOverrides(context, isMaxVariant, level, null);
                    } else {
                        PerformanceTuner.applyDefaults(context, isMaxVariant, null);
                    }
                } catch (Exception rollbackException) {
                    rollbackFailed = true;
                }
            } else if (!hadSnapshot) {
                // Reached when the reapply branch was not taken and no snapshot existed at the
                // start, including after marker failures.
                ShizukuModInstaller.clearPreviousState(context, isMaxVariant);
            }
            if (rollbackFailed) {
                // After a failed reapply the stored settings may be the new or the old ones, so
                // each flag is kept on if it was on before or after the write. Example: enabling
                // sensitivity from off gives nowSensitivityEnabled true, which keeps the flag on
                // and the new sensitivity value.
                ShizukuModInstaller.setOptimized(context, isMaxVariant, nowOptimized || wasOptimized);
                boolean sensitivityEnabled = true;
                if (!nowSensitivityEnabled && !wasSensitivityEnabled) {
                    sensitivityEnabled = false;
                }
                ShizukuModInstaller.setSensitivityEnabled(context, isMaxVariant, sensitivityEnabled);
                ShizukuModInstaller.setSensitivity(context, isMaxVariant, nowSensitivityEnabled ? sensitivity : previousSensitivity);
            }
            // When the reapply failed, the wrapped failure's message gets an extra user notice
            // appended.
            Exception wrappedFailure = PerformanceTuner.wrapFailure(exception);
            finalFailure = wrappedFailure;
            if (rollbackFailed) {
                finalFailure = new Exception(wrappedFailure.getMessage() + " C\u1ea5u h\u00ecnh c\u00f3 th\u1ec3 \u0111\u00e3 \u00e1p d\u1ee5ng m\u1ed9t ph\u1ea7n; h\u00e3y b\u1ea5m KH\u00d4I PH\u1ee4C.");
            }
        }
        // Reached on both paths, so each run reports exactly once.
        PerformanceTuner.notifyResult(callback, finalFailure);
    }
}
