/*
 * Keeps the performance-tool flags in one private SharedPreferences file. Each game key is built
 * from prefixFor(isMax) plus a fixed suffix, so the two variants never share a value. Every write
 * uses commit, so the value is on disk before the method returns. The snapshot keys record whether
 * the game's own settings were saved, and clearPreviousState resets them so that the next change
 * saves them again.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The stored state of the performance tools, in prefs "performance_tools_v1". Game keys carry
 * the prefix of their variant ("ff_" or "ffmax_"); system keys have none.
 */
public final class PrefsHelper {
    public static final String PREFS = "performance_tools_v1";

    public static SharedPreferences getPerformancePrefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String prefixFor(boolean isMax) {
        // For example, isMax true with the suffix "optimized" gives the key "ffmax_optimized", and
        // false gives "ff_optimized".
        return isMax ? "ffmax_" : "ff_";
    }

    /** The game optimization (performance mode and frame rate) is on for this variant. */
    public static boolean hasOptimizedFlag(Context context, boolean isMax) {
        return getPerformancePrefs(context).getBoolean(prefixFor(isMax) + "optimized", false);
    }

    public static void setOptimized(Context context, boolean isMax, boolean optimized) {
        // commit writes synchronously; its boolean result is not checked here or in the other
        // setters.
        getPerformancePrefs(context).edit().putBoolean(prefixFor(isMax) + "optimized", optimized).commit();
    }

    public static boolean isSensitivityEnabled(Context context, boolean isMax) {
        return getPerformancePrefs(context).getBoolean(prefixFor(isMax) + "sensitivity_enabled", false);
    }

    public static void setSensitivityEnabled(Context context, boolean isMax, boolean enabled) {
        getPerformancePrefs(context).edit().putBoolean(prefixFor(isMax) + "sensitivity_enabled", enabled).commit();
    }

    /** The render scale of the sensitivity boost, 0.2 to 1.0 (see PerformanceTuner.toSensitivity). */
    public static float getSensitivity(Context context, boolean isMax) {
        // When nothing is stored yet, the value is toSensitivity(1000).
        return getPerformancePrefs(context).getFloat(prefixFor(isMax) + "sensitivity", PerformanceTuner.toSensitivity(1000));
    }

    public static void setSensitivity(Context context, boolean isMax, float sensitivity) {
        getPerformancePrefs(context).edit().putFloat(prefixFor(isMax) + "sensitivity", sensitivity).commit();
    }

    /** Either boost is on, so the game needs SkinFF's settings rather than its own. */
    public static boolean hasPerformanceOverrides(Context context, boolean isMax) {
        return hasOptimizedFlag(context, isMax) || isSensitivityEnabled(context, isMax);
    }

    public static void clearOptimizedFlags(Context context, boolean isMax) {
        String prefix = prefixFor(isMax);
        // Both boost flags are cleared in one edit, so hasPerformanceOverrides then reads false.
        // The snapshot keys are not touched.
        getPerformancePrefs(context).edit()
                .putBoolean(prefix + "optimized", false)
                .putBoolean(prefix + "sensitivity_enabled", false)
                .commit();
    }

    /** The game's own settings were saved before SkinFF first changed them. */
    public static boolean isSnapshotReady(Context context, boolean isMax) {
        return getPerformancePrefs(context).getBoolean(prefixFor(isMax) + "snapshot_ready", false);
    }

    /** Forgets the saved settings of the game, so the next change saves them afresh. */
    public static void clearPreviousState(Context context, boolean isMax) {
        String prefix = prefixFor(isMax);
        // snapshot_ready is set to false in the same commit that removes the three prev_ values,
        // so isSnapshotReady never reports saved values that are gone.
        getPerformancePrefs(context).edit()
                .putBoolean(prefix + "snapshot_ready", false)
                .remove(prefix + "prev_overlay")
                .remove(prefix + "prev_min_refresh")
                .remove(prefix + "prev_peak_refresh")
                .commit();
    }

    public static boolean isSystemEnabled(Context context) {
        // This key has no variant prefix, so one flag covers the system boost for both variants.
        return getPerformancePrefs(context).getBoolean("system_enabled", false);
    }

    public static void setSystemEnabled(Context context, boolean enabled) {
        getPerformancePrefs(context).edit().putBoolean("system_enabled", enabled).commit();
    }
}
