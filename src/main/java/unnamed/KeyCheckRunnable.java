/*
 * Runs a license key check in two phases through one Runnable class, chosen by kind. Kind 0 asks
 * NativeConfig whether the environment is acceptable and then calls KeyManager.checkKey. It posts
 * a kind-1 instance on success or a ClearDataTask on failure to the activity's uiHandler, and
 * always posts a MainActivityTask after that. Any other kind runs from that handler and reads
 * KeyManager's static state. It then shows a force-update dialog, the valid-key status, or the
 * login dialog with an error or a retry.
 */
package unnamed;

import android.os.Handler;
import android.widget.TextView;

import com.solnolia.skinff.MainActivity;
import com.solnolia.skinff.NativeConfig;
import com.solnolia.skinff.R;

public final class KeyCheckRunnable implements Runnable {

    public final int kind;
    public final MainActivity activity;
    public final boolean allowRetry;
    public final boolean showError;

    public KeyCheckRunnable(MainActivity activity,
                            boolean allowRetry,
                            boolean showError,
                            int kindFlag) {

        this.kind = kindFlag;
        this.activity = activity;
        this.allowRetry = allowRetry;
        this.showError = showError;
    }

    @Override
    public final void run() {
        int type = kind;

        if (type == 0) {
            // Runs the key check in the background and posts the outcome to the UI thread.
            final MainActivity activity = this.activity;
            final boolean allowRetry = this.allowRetry;
            final boolean showError = this.showError;

            final Handler handler = activity.uiHandler;
            // Starts false, so a native call that throws is treated as an unsafe environment and
            // takes the generic failure path.
            boolean environmentSafe = false;
            try {
                environmentSafe = NativeConfig.isEnvironmentSafe();
            } catch (Throwable ignored) {}

            try {
                if (!environmentSafe) {
                    // Thrown here to reach the generic Exception handler below, which resets
                    // KeyManager state.
                    throw new Exception("Phát hiện môi trường không an toàn");
                }
                KeyManager.checkKey(activity);
                handler.post(new KeyCheckRunnable(activity, allowRetry, showError, 1));

            } catch (LicenseException e) {
                // A LicenseException starts a 60-second cooldown: cooldownUntil is the current
                // time plus 60000 ms, so a time of 1000 gives 61000.
                KeyManager.cooldownActive = true;
                KeyManager.cooldownUntil = System.currentTimeMillis() + 60000L;
                handler.post(new ClearDataTask(activity, e, showError, 1));

            } catch (Exception e) {
                KeyManager.resetState(activity);
                handler.post(new ClearDataTask(activity, e, showError, 2));

            } finally {
                // Runs after success and after every failure, so each check ends with finishCheck
                // and the kind-14 activity task.
                KeyManager.finishCheck();
                handler.post(new MainActivityTask(activity, 14));
            }

        } else {
            final MainActivity activity = this.activity;
            final boolean allowRetry = this.allowRetry;
            final boolean showError = this.showError;

            // Skips all UI work if the activity is closing by the time the posted task runs.
            if (activity.isFinishing()) {
                return;
            }

            // A forced update takes precedence over the key result and ends this flow.
            if (KeyManager.getServerConfig().isForceUpdate()) {
                activity.dismissLoginDialog();
                activity.showForceUpdateDialog(KeyManager.getServerConfig());
                return;
            }

            if (KeyManager.isKeyValid()) {
                // A valid key cancels any pending get-key return task, zeroes the retry count and
                // removes the saved get-key flow markers.
                activity.uiHandler.removeCallbacks(activity.getKeyReturnTask);
                activity.getKeyRetryCount = 0;

                activity.getSharedPreferences("ml_getkey_flow", 0)
                        .edit()
                        .remove("openedAt")
                        .remove("callbackPending")
                        .apply();

                if (activity.loginStatusView != null) {
                    activity.loginStatusView.setText(
                            "Key còn hạn · " + KeyManager.daysRemaining + " ngày"
                    );
                    activity.loginStatusView.setTextColor(activity.getColor(R.color.ok));
                }

                // Refreshes the account only when the check was started with retry or error
                // reporting enabled.
                if (allowRetry || showError) {
                    activity.refreshAccountState();
                }
                return;
            }

            activity.showLoginDialog();

            // A null or empty lastError falls back to a fixed message.
            String loginError = KeyManager.lastError == null ? "" : KeyManager.lastError;
            if (loginError.isEmpty()) {
                loginError = "Key sai hoặc hết hạn. Bấm Lấy Key để vượt link.";
            }

            if (activity.loginStatusView != null) {
                activity.loginStatusView.setTextColor(
                        activity.getColor(showError ? R.color.loginRed : R.color.textMuted)
                );
                activity.loginStatusView.setText(
                        showError ? loginError : "Nhập key hoặc bấm Lấy Key để vượt link"
                );
            }

            // Error mode shows the message as a toast. Otherwise a pending get-key flow is
            // retried, but only when retries were allowed.
            if (showError) {
                ToastHelper.show(activity, loginError, 2);
            } else if (allowRetry && activity.hasPendingGetKeyFlow()) {
                activity.retryGetKeyCheck();
            }
        }
    }
}
