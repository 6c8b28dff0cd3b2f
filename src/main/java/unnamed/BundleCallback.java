/*
 * Wraps the glue mod creator screen in a GlueCreatorHolder when constructed, so list rows reach
 * the activity through host.
 */
package unnamed;

import com.solnolia.skinff.GlueModCreatorActivity;

/**
 * Ties the saved-mod list adapter to its screen. Row buttons reach the activity through
 * host.activity.
 */
public final class BundleCallback {
    public final GlueCreatorHolder host;

    public BundleCallback(GlueModCreatorActivity activity) {
        this.host = new GlueCreatorHolder(activity);
    }
}
