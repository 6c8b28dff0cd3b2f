package unnamed;

import android.content.SharedPreferences;
import android.view.View;

/**
 * Both kinds do the same steps: record the dismissal flag, close the dialog, then run the
 * follow-up task.
 */
public final class PreferenceDismissClickListener implements View.OnClickListener {
    public final int kind;
    public final SharedPreferences preferences;
    public final AppDialog dialogRef;
    public final Runnable onCheck;

    public PreferenceDismissClickListener(SharedPreferences preferences, AppDialog dialog, Runnable runnable, int kind) {
        this.kind = kind;
        this.preferences = preferences;
        this.dialogRef = dialog;
        this.onCheck = runnable;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                // onCheck must be a MainActivityTask. Any other Runnable throws ClassCastException
                // before the preference is written.
                MainActivityTask mainActivityTask = (MainActivityTask) this.onCheck;
                // apply() updates memory at once and persists in the background, so the task run
                // below already reads true.
                this.preferences.edit().putBoolean(AnnouncementHolder.dismissedPrefKey(), true).apply();
                this.dialogRef.dismiss();
                mainActivityTask.run();
                return;
            default:
                MainActivityTask mainActivityTask2 = (MainActivityTask) this.onCheck;
                this.preferences.edit().putBoolean(AnnouncementHolder.dismissedPrefKey(), true).apply();
                this.dialogRef.dismiss();
                mainActivityTask2.run();
                return;
        }
    }
}
