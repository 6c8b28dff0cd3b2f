package unnamed;

import android.view.View;

import com.solnolia.skinff.MainActivity;
import com.solnolia.skinff.R;

/**
 * Posts work and results for MainActivity; the kind says which.
 * Kind 0 (ctor with isMax and variant): clears the game's data on the executor, then posts kind 3.
 * Kind 3: the clear result on the UI thread; it always releases clearingData.
 * Kinds 1 and 2 (ctor with an exception): a failed key check on the UI thread, 1 for a licence
 * refusal or unreachable server (LicenseException), 2 for any other error.
 */
public final class ClearDataTask implements Runnable {
    public final MainActivity activity;
    public final int kind;
    public final boolean isMax;
    public final String variant;
    public final Exception error;
    public final boolean showError;

    public ClearDataTask(MainActivity activity, boolean isMax, String variant) {
        this(activity, 0, isMax, variant, null, false);
    }

    public ClearDataTask(MainActivity activity, Exception error, boolean showError, int kind) {
        this(activity, kind, false, null, error, showError);
    }

    private ClearDataTask(MainActivity activity, int kind, boolean isMax, String variant, Exception error, boolean showError) {
        this.activity = activity;
        this.kind = kind;
        this.isMax = isMax;
        this.variant = variant;
        this.error = error;
        this.showError = showError;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                Exception failure = null;
                try {
                    StorageInstaller.clearData(activity, isMax);
                } catch (Throwable t) {
                    // Any failure, errors included, still reaches the result, which frees clearingData.
                    failure = t instanceof Exception ? (Exception) t : new Exception(t.toString(), t);
                }
                activity.uiHandler.post(new ClearDataTask(activity, 3, isMax, variant, failure, true));
                return;
            }
            case 3:
                showClearResult();
                return;
            default:
                showKeyFailure();
        }
    }

    private void showClearResult() {
        // Released first, so a closing activity can never keep later clears blocked.
        activity.clearingData = false;
        if (activity.isFinishing()) {
            return;
        }
        if (activity.queueView != null) {
            activity.queueView.setVisibility(View.GONE);
        }
        if (error == null) {
            SnackbarHelper.show(activity, "Đã clear data " + variant, 1);
            return;
        }
        String reason = error.getMessage() == null ? error.getClass().getSimpleName() : error.getMessage();
        SnackbarHelper.show(activity, "Clear data " + variant + " lỗi: " + reason, 2);
        // Android 10 needs the Android/data folder grant; the picker opens when none is kept.
        if (error instanceof StorageException && StorageInstaller.usesFolderPicker() && StorageInstaller.treeUri == null) {
            StorageInstaller.openFolderPicker(activity);
        }
    }

    private void showKeyFailure() {
        if (activity.isFinishing()) {
            return;
        }
        activity.showLoginDialog();
        String message = error == null ? null : error.getMessage();
        if (message == null || message.trim().isEmpty()) {
            message = KeyManager.lastError;
        }
        if (message == null || message.trim().isEmpty()) {
            message = "Key sai hoặc hết hạn. Bấm Lấy Key để vượt link.";
        }
        if (activity.loginStatusView != null) {
            activity.loginStatusView.setTextColor(activity.getColor(showError ? R.color.loginRed : R.color.textMuted));
            activity.loginStatusView.setText(showError ? message : "Nhập key hoặc bấm Lấy Key để vượt link");
        }
        if (showError) {
            ToastHelper.show(activity, message, 2);
        } else if (kind == 1 && activity.hasPendingGetKeyFlow()) {
            // The server may not know the key yet right after the Get Key page; try again soon.
            activity.retryGetKeyCheck();
        }
    }
}
