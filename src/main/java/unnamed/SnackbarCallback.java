/*
 * Shows a fixed information snackbar when a task dialog is cancelled. A null or finishing activity
 * gets nothing; otherwise SnackbarHelper would fall back to a toast.
 */
package unnamed;

import android.app.Activity;

/**
 * What a LoaderController does when its task dialog is cancelled. Kind 0 tells the user the task
 * must be finished before the glue creator opens.
 */
public final class SnackbarCallback {
    public final int kind;

    public SnackbarCallback(int kind) {
        this.kind = kind;
    }

    public void onCancel(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        SnackbarHelper.show(activity, "Hoàn thành nhiệm vụ để mở công cụ tạo mod keo", 0);
    }
}
