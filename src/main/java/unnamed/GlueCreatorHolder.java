/*
 * Wraps the creator activity so shared code can reach it through the ActivityHolderContract type.
 */
package unnamed;

import com.solnolia.skinff.GlueModCreatorActivity;

/**
 * Holds the GlueModCreatorActivity for code that works through ActivityHolderContract.
 */
public final class GlueCreatorHolder implements ActivityHolderContract {
    public final GlueModCreatorActivity activity;

    public GlueCreatorHolder(GlueModCreatorActivity activity) {
        this.activity = activity;
    }
}
