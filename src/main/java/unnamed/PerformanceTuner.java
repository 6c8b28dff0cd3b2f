/*
 * Runs the performance jobs as shell commands over Shizuku from a worker thread and keeps state in
 * the performance preferences. For the game, prepare must run first: it records whether the Game
 * Manager path exists and saves the original settings once. applyOverrides reads that record to
 * choose between a game_overlay entry with performance mode and fixed refresh rates, and
 * applyDefaults restores from the snapshot and clears it. applySystemSettings and
 * restoreSystemSettings form the same save-once and restore pair for global settings.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.Locale;
import java.util.concurrent.ExecutorService;

/**
 * The performance jobs, run through Shizuku on ToolsHelper's worker.
 * Game (per variant, keys prefixed by PrefsHelper.prefixFor):
 *  - with the Game Manager (Android 12+): the game gets a performance-mode setting in
 *    device_config game_overlay (frame rate when optimized, render scale when the sensitivity
 *    boost is on) and is switched to performance mode;
 *  - without it: the display is held at its highest refresh rate.
 *  The game's own settings are saved before the first change (snapshot) and put back by
 *  applyDefaults.
 * System: the global animation scales are set to 0.5 and put back on restore.
 * Progress and the outcome reach the ProgressCallback on the main thread.
 */
public final class PerformanceTuner {
    /**
     * The same executor object as ToolsHelper.executor, not a separate one.
     */
    public static final ExecutorService executor = ToolsHelper.executor;

    /** The display's highest refresh rate as whole frames per second. */
    public static int toFps(float refreshRate) {
        // Rounds to the nearest whole number with a floor of 30, so 59.94 gives 60 and 24 gives
        // 30.
        return Math.max(30, Math.round(refreshRate));
    }

    /** The sensitivity scale of the boost screen (200..1000) as a render scale (0.2..1.0). */
    public static float toSensitivity(int scale) {
        // Out-of-range values are clamped first, so 750 gives 0.75, 1500 gives 1.0 and 50 gives
        // 0.2.
        return Math.max(200, Math.min(1000, scale)) / 1000.0f;
    }

    public static String formatFactor(float factor) {
        // Locale.ROOT keeps a dot as the decimal separator in any device language, so 0.5 gives
        // "0.50".
        return String.format(Locale.ROOT, "%.2f", factor);
    }

    public static void ensureReady() throws Exception {
        ToolsHelper.requireShizuku();
    }

    public static void progress(final ProgressCallback callback, final String message) {
        // Both helpers ignore a null callback and otherwise post, so a worker can report without
        // waiting; the callback runs later on the main thread, in posting order.
        if (callback == null) {
            return;
        }
        ShizukuManager.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.showProgress(message);
            }
        });
    }

    public static void notifyResult(final ProgressCallback callback, final Exception failure) {
        if (callback == null) {
            return;
        }
        ShizukuManager.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.showResult(failure);
            }
        });
    }

    /**
     * Checks the game is installed, records whether the Game Manager path is available and saves
     * the game's own settings once.
     */
    public static void prepare(Context context, boolean isMax, ProgressCallback callback) throws Exception {
        String pkg = ToolsHelper.gamePackage(isMax);
        try {
            // Only the lookup failure is translated; flags 0 asks for no extra package details.
            context.getPackageManager().getPackageInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new Exception("Chưa cài " + (isMax ? "Free Fire MAX" : "Free Fire") + " trên máy");
        }
        ProbeResult probe = ToolsHelper.readGameConfigs(isMax);
        String prefix = PrefsHelper.prefixFor(isMax);
        SharedPreferences prefs = PrefsHelper.getPerformancePrefs(context);
        // commit writes synchronously, so the record is stored before this method returns and
        // applyOverrides can rely on it.
        prefs.edit().putBoolean(prefix + "game_manager_supported", probe.supported).commit();
        progress(callback, probe.supported ? "Dùng Game Manager của hệ thống" : "Thiết bị không có Game Manager, dùng chế độ tương thích");
        // The snapshot is taken only once, because after a first apply the settings already hold
        // boost values and saving them again would lose the originals.
        if (PrefsHelper.isSnapshotReady(context, isMax)) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        if (probe.supported) {
            // The raw command output is stored; applyDefaults treats an empty or "null" value as
            // no earlier entry and deletes the entry instead of restoring it.
            editor.putString(prefix + "prev_overlay", ToolsHelper.runShell("device_config get game_overlay " + pkg));
        } else {
            editor.putString(prefix + "prev_min_refresh", ToolsHelper.readSetting("system", "min_refresh_rate"));
            editor.putString(prefix + "prev_peak_refresh", ToolsHelper.readSetting("system", "peak_refresh_rate"));
        }
        // The ready flag is committed together with the saved values, so it is never set without
        // them.
        editor.putBoolean(prefix + "snapshot_ready", true).commit();
        progress(callback, "Đã lưu cấu hình gốc của game");
    }

    /** Applies the boosts that are on for the game; level is the display's frame rate. */
    public static void applyOverrides(Context context, boolean isMax, int level, ProgressCallback callback) throws Exception {
        String pkg = ToolsHelper.gamePackage(isMax);
        String prefix = PrefsHelper.prefixFor(isMax);
        SharedPreferences prefs = PrefsHelper.getPerformancePrefs(context);
        // Stored first, so savedLevel reports this rate even if a later step fails.
        prefs.edit().putInt(prefix + "level", level).commit();
        boolean optimized = PrefsHelper.hasOptimizedFlag(context, isMax);
        boolean sensitivity = PrefsHelper.isSensitivityEnabled(context, isMax);
        if (!prefs.getBoolean(prefix + "game_manager_supported", true)) {
            if (sensitivity) {
                // The sensitivity boost needs a render scale, which only the Game Manager path can
                // set, so this path rejects it before changing anything.
                throw new Exception("SKINFF_SENSITIVITY_UNSUPPORTED");
            }
            // Min and peak are set to the same value to pin the refresh rate, and readGameState
            // then checks that the device kept it.
            ToolsHelper.writeSetting("system", "min_refresh_rate", String.valueOf(level));
            ToolsHelper.writeSetting("system", "peak_refresh_rate", String.valueOf(level));
            if (!ToolsHelper.readGameState(level, isMax).applied) {
                throw new Exception("Thiết bị không giữ được tần số quét " + level + " Hz");
            }
            progress(callback, "Đã giữ màn hình ở " + level + " Hz");
            return;
        }
        int fps = ToolsHelper.floorSupportedFps(level);
        // mode=2 is the entry this code owns, and fps and downscaleFactor are added only for the
        // boosts that are on; with both on, fps 60 and sensitivity 0.75 this gives
        // mode=2,fps=60,downscaleFactor=0.75.
        StringBuilder ours = new StringBuilder("mode=2");
        if (optimized) {
            ours.append(",fps=").append(fps);
        }
        if (sensitivity) {
            ours.append(",downscaleFactor=").append(formatFactor(PrefsHelper.getSensitivity(context, isMax)));
        }
        // Settings of the game's other modes are kept; only the performance-mode one is SkinFF's.
        String current = ToolsHelper.runShell("device_config get game_overlay " + pkg);
        StringBuilder overlay = new StringBuilder(ours);
        // Existing segments are colon-separated; each one whose mode value is 2 is dropped and the
        // rest are appended after ours, so mode=2,fps=30:mode=3,fps=40 keeps only mode=3,fps=40.
        if (!current.isEmpty() && !"null".equals(current)) {
            for (String segment : current.split(":")) {
                if (!segment.trim().isEmpty() && !"2".equals(ToolsHelper.configValue(segment, "mode"))) {
                    overlay.append(':').append(segment.trim());
                }
            }
        }
        ToolsHelper.runShell("device_config put game_overlay " + pkg + " " + ToolsHelper.quote(overlay.toString()));
        setGameMode(pkg, "performance");
        progress(callback, "Đã bật chế độ hiệu năng cho game");
        // The overlay is read back to verify it: the frame rate must be applied and numerically
        // equal to fps, and ToolsHelper.isSensitivityApplied checks the render scale.
        ProbeResult probe = ToolsHelper.readGameConfigs(isMax);
        if (optimized && !(probe.applied && ToolsHelper.isNumericallyEqual(probe.fps, String.valueOf(fps)))) {
            throw new Exception("Game Manager không nhận cấu hình " + fps + " FPS");
        }
        if (sensitivity && !ToolsHelper.isSensitivityApplied(context, isMax, probe)) {
            throw new Exception("SKINFF_SENSITIVITY_UNSUPPORTED");
        }
        if (optimized) {
            progress(callback, "Khóa khung hình " + fps + " FPS");
        }
        if (sensitivity) {
            progress(callback, "Tăng nhạy: tỉ lệ hiển thị " + formatFactor(PrefsHelper.getSensitivity(context, isMax)));
        }
    }

    /** Puts back the game's own settings saved by prepare, then forgets them. */
    public static void applyDefaults(Context context, boolean isMax, ProgressCallback callback) throws Exception {
        String pkg = ToolsHelper.gamePackage(isMax);
        String prefix = PrefsHelper.prefixFor(isMax);
        SharedPreferences prefs = PrefsHelper.getPerformancePrefs(context);
        // Without a snapshot there is nothing to restore, so only a message is sent.
        if (!PrefsHelper.isSnapshotReady(context, isMax)) {
            progress(callback, "Game đang dùng cấu hình gốc");
            return;
        }
        try {
            // The restore follows the path that prepare recorded, and the Game Manager path is
            // assumed when the record is missing.
            if (prefs.getBoolean(prefix + "game_manager_supported", true)) {
                String previous = prefs.getString(prefix + "prev_overlay", "null");
                // An empty or "null" saved value means the game had no overlay, so the entry is
                // deleted rather than written.
                if (previous == null || previous.isEmpty() || "null".equals(previous)) {
                    ToolsHelper.runShell("device_config delete game_overlay " + pkg);
                } else {
                    ToolsHelper.runShell("device_config put game_overlay " + pkg + " " + ToolsHelper.quote(previous));
                }
                setGameMode(pkg, "standard");
            } else {
                ToolsHelper.writeSetting("system", "min_refresh_rate", prefs.getString(prefix + "prev_min_refresh", "null"));
                ToolsHelper.writeSetting("system", "peak_refresh_rate", prefs.getString(prefix + "prev_peak_refresh", "null"));
            }
        } catch (Exception e) {
            // Any restore failure is rethrown with a marker prefix and the original as its cause;
            // the snapshot is kept, so a retry can restore again.
            throw new Exception("SKINFF_GAME_RESET_FAILED: " + e.getMessage(), e);
        }
        PrefsHelper.clearPreviousState(context, isMax);
        progress(callback, "Đã trả game về cấu hình gốc");
    }

    /** `cmd game mode` prints its errors with exit code 0, so its output is checked too. */
    public static void setGameMode(String pkg, String mode) throws Exception {
        String output = ToolsHelper.runShell("cmd game mode " + mode + " " + pkg);
        String lower = output.toLowerCase(Locale.ROOT);
        // Matched case-insensitively, so output such as "Unknown package" or
        // "IllegalArgumentException" throws even with a zero exit code.
        if (lower.contains("exception") || lower.contains("error") || lower.contains("unknown")) {
            throw new Exception("Game Manager từ chối: " + output);
        }
    }

    /** The game service itself failed (missing or crashed), not only the requested change. */
    public static boolean isGameServiceCrash(Exception e) {
        // Walks the whole cause chain; String.valueOf turns a null message into "null", so
        // toLowerCase never fails.
        for (Throwable t = e; t != null; t = t.getCause()) {
            String message = String.valueOf(t.getMessage()).toLowerCase(Locale.ROOT);
            if (t instanceof android.os.DeadObjectException || message.contains("can't find service: game")
                    || message.contains("failure calling service game")) {
                return true;
            }
        }
        return false;
    }

    /** The failure with the user-facing text of its marker, if it carries one. */
    public static Exception wrapFailure(Exception e) {
        Exception translated = ToolsHelper.translateError(e);
        String message = ToolsHelper.toUserMessage(translated);
        // When the user text equals the translated message there is nothing to add, so the
        // translated exception is returned as it is. Otherwise it becomes the cause of a new
        // exception that carries the user text.
        if (message.equals(translated.getMessage())) {
            return translated;
        }
        return new Exception(message, translated);
    }

    /** The frame rate last used for the game, or 60. */
    public static int savedLevel(Context context, boolean isMax) {
        return PrefsHelper.getPerformancePrefs(context).getInt(PrefsHelper.prefixFor(isMax) + "level", 60);
    }

    /** Saves the system settings once, then sets the boost values. */
    public static void applySystemSettings(Context context, ProgressCallback callback) throws Exception {
        ToolsHelper.requireShizuku();
        SharedPreferences prefs = PrefsHelper.getPerformancePrefs(context);
        // The snapshot is taken only once, for the same reason as in prepare: a later run would
        // read back the boost value.
        if (!prefs.getBoolean("system_snapshot_ready", false)) {
            SharedPreferences.Editor editor = prefs.edit();
            for (String name : ToolsHelper.SYSTEM_SETTINGS) {
                editor.putString("system_prev_" + name, ToolsHelper.readSetting("global", name));
            }
            editor.putBoolean("system_snapshot_ready", true).commit();
            progress(callback, "Đã lưu cài đặt gốc của hệ thống");
        }
        for (String name : ToolsHelper.SYSTEM_SETTINGS) {
            ToolsHelper.writeSetting("global", name, ToolsHelper.SYSTEM_VALUE);
        }
        // The writes are checked with ToolsHelper.isSystemSettingsApplied, and a mismatch fails
        // the job.
        if (!ToolsHelper.isSystemSettingsApplied()) {
            throw new Exception("Hệ thống không nhận cài đặt tối ưu");
        }
        progress(callback, "Giảm hiệu ứng chuyển cảnh còn " + ToolsHelper.SYSTEM_VALUE + "x");
    }

    /** Puts back the saved system settings and forgets them. */
    public static void restoreSystemSettings(Context context, ProgressCallback callback) throws Exception {
        ToolsHelper.requireShizuku();
        SharedPreferences prefs = PrefsHelper.getPerformancePrefs(context);
        // Without a snapshot nothing is written, but the completion message is still sent.
        if (prefs.getBoolean("system_snapshot_ready", false)) {
            for (String name : ToolsHelper.SYSTEM_SETTINGS) {
                ToolsHelper.writeSetting("global", name, prefs.getString("system_prev_" + name, "null"));
            }
            // The saved values are removed and the flag cleared only after all writes have
            // succeeded, so a failed restore can be retried.
            SharedPreferences.Editor editor = prefs.edit();
            for (String name : ToolsHelper.SYSTEM_SETTINGS) {
                editor.remove("system_prev_" + name);
            }
            editor.putBoolean("system_snapshot_ready", false).commit();
        }
        progress(callback, "Đã trả hệ thống về cài đặt gốc");
    }
}
