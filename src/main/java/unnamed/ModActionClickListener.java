/*
 * Handles a click on a library entry by installing or deleting it through the activity reached via
 * owner.parent.host.activity. Both branches do nothing while the activity is busy or when item is
 * null. Installs, and deletes that need storage access, record the entry and an action string in
 * the activity's pending fields and continue only if canProceed() returns true. A delete without
 * that need shows a loading indicator and hands the work to the activity's executor.
 */
package unnamed;

import android.view.View;

import com.solnolia.skinff.GlueModCreatorActivity;

public final class ModActionClickListener implements View.OnClickListener {
    public final int actionType;
    public final ListState owner;
    public final ArchiveEntry item;

    /**
     * The third argument becomes actionType, and only the value 0 selects the install branch.
     */
    public ModActionClickListener(ListState owner, ArchiveEntry item, int type) {
        this.actionType = type;
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        // type 0 installs the entry, any other type deletes it
        switch (this.actionType) {
            case 0:
                {
                    GlueModCreatorActivity activity = owner.parent.host.activity;
                    if (!activity.busy) {
                        ArchiveEntry entry = this.item;
                        if (entry != null) {
                            // The pending fields are written before canProceed() is checked, so
                            // the request stays stored on the activity even when it returns false.
                            activity.pendingLibrary = entry;
                            activity.pendingAction = "library_install";
                            if (activity.canProceed()) {
                                activity.runPendingInstall();
                            }
                        }
                    }
                    break;
                }
            default:
                {
                    GlueModCreatorActivity activity = owner.parent.host.activity;
                    if (!activity.busy) {
                        ArchiveEntry entry = this.item;
                        if (entry != null) {
                            // When needsAccess reports true, the delete takes the same
                            // pending-action route as an install; otherwise it is queued directly.
                            if (!ModStorage.needsAccess(activity, entry)) {
                                activity.showLoading("\u0110ang x\u00f3a mod...", true);
                                // The loading indicator is shown before the work is queued, and
                                // ModWorkRunnable receives mode 1 here.
                                activity.executor.execute(new ModWorkRunnable(activity, entry, 1));
                            } else {
                                activity.pendingLibrary = entry;
                                activity.pendingAction = "library_delete";
                                if (activity.canProceed()) {
                                    activity.runPendingDelete();
                                }
                            }
                        }
                    }
                    break;
                }
        }
    }
}
