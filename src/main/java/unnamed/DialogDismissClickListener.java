package unnamed;

import android.view.View;

/**
 * Closes its dialog. Kinds name the button: 0 performance "close", 1 confirm "no", 2 toy warning
 * "back", 3 notice "OK".
 */
public final class DialogDismissClickListener implements View.OnClickListener {
    public final AppDialog dialog;
    public final int kind;

    public DialogDismissClickListener(AppDialog dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        try {
            dialog.dismiss();
        } catch (Throwable ignored) {
            // The window may already be gone with its activity.
        }
    }
}
