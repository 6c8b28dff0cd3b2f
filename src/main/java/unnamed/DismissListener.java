package unnamed;

import android.content.DialogInterface;

import com.solnolia.skinff.MainActivity;

/**
 * Forgets a dialog once it is dismissed. Kind 0: the owner is an AnnouncementHolder, whose dialog
 * field is cleared. Kind 1: the owner is MainActivity, which stops tracking the dialog.
 */
public final class DismissListener implements DialogInterface.OnDismissListener {
    public final Object owner;
    public final AppDialog dialog;
    public final int kind;

    public DismissListener(Object owner, AppDialog dialog, int kind) {
        this.owner = owner;
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        if (kind == 0) {
            AnnouncementHolder holder = (AnnouncementHolder) owner;
            // A newer announcement dialog may have replaced this one; only this one is cleared.
            if (holder.dialog == dialog) {
                holder.dialog = null;
            }
            return;
        }
        ((MainActivity) owner).trackedDialogs.remove(dialog);
    }
}
