/*
 * Handles a dialog button: it saves the announcement-dismissed flag, dismisses the dialog, then
 * runs a follow-up task on the same thread.
 */
package unnamed;

import android.content.SharedPreferences;
import android.view.View;

public final class PreferenceDismissClickListener implements View.OnClickListener {
    public final int kind;
    public final SharedPreferences preferences;
    public final AppDialog dialog;
    public final Runnable followUp;

    public PreferenceDismissClickListener(SharedPreferences preferences, AppDialog dialog, Runnable runnable, int kind) {
        this.kind = kind;
        this.preferences = preferences;
        this.dialog = dialog;
        this.followUp = runnable;
    }

    @Override
    public final void onClick(View view) {
        // Both branches run the same steps in the same order, so kind does not change behaviour
        // here.
        switch (this.kind) {
            case 0:
                // followUp must be a MainActivityTask. Any other Runnable throws ClassCastException
                // before the preference is written.
                MainActivityTask openTask = (MainActivityTask) this.followUp;
                // apply writes asynchronously, so the flag is in memory before the follow-up runs
                // but may not yet be on disk.
                this.preferences.edit().putBoolean(AnnouncementHolder.dismissedPrefKey(), true).apply();
                this.dialog.dismiss();
                openTask.run();
                return;
            default:
                MainActivityTask skipTask = (MainActivityTask) this.followUp;
                this.preferences.edit().putBoolean(AnnouncementHolder.dismissedPrefKey(), true).apply();
                this.dialog.dismiss();
                skipTask.run();
                return;
        }
    }
}
