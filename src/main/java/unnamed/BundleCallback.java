package unnamed;

import com.solnolia.skinff.GlueModCreatorActivity;

/**
 * Ties the saved-mod list adapter to its screen. Row buttons reach the activity through
 * host.activity.
 */
public final class BundleCallback {
    public final ActivityHolder4 host;

    public BundleCallback(GlueModCreatorActivity activity) {
        this.host = new ActivityHolder4(activity);
    }
}
