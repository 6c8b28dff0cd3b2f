package unnamed;

import com.solnolia.skinff.GlueModCreatorActivity;

/**
 * Holds the GlueModCreatorActivity for code that works through ActivityHolderContract.
 */
public final class ActivityHolder4 implements ActivityHolderContract {
    public final GlueModCreatorActivity activity;

    public ActivityHolder4(GlueModCreatorActivity activity) {
        this.activity = activity;
    }
}
