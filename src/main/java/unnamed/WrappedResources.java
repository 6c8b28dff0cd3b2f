/*
 * Resources built from the assets, display metrics and configuration of another Resources, so
 * lookups resolve as they do in the base.
 */
package unnamed;

import android.content.res.Resources;

/**
 * Resources that wrap those of a base context (same assets, metrics and configuration).
 * ThemedContextWrapper checks for it to avoid wrapping twice.
 */
public class WrappedResources extends Resources {
    public WrappedResources(Resources base) {
        // Uses the three-argument Resources constructor.
        super(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration());
    }
}
