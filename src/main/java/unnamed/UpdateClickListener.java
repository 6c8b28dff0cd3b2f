/*
 * Click handler for the forced-update dialog's buttons. It holds the activity, the RemoteConfig
 * the links come from, and the button kind.
 */
package unnamed;

import android.view.View;

import com.solnolia.skinff.MainActivity;

/**
 * Buttons of the forced-update dialog. Kind 0 opens the download link of the new version, kind 1
 * the tutorial. The dialog stays open: the update is still required afterwards.
 */
public final class UpdateClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final RemoteConfig config;
    public final int kind;

    public UpdateClickListener(MainActivity activity, RemoteConfig config, int kind) {
        this.activity = activity;
        this.config = config;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        if (kind == 0) {
            // Only the download link is checked with RemoteConfig.isValidLink; when the check
            // fails, a snackbar is shown instead of opening a page.
            if (!RemoteConfig.isValidLink(config.updateUrl)) {
                SnackbarHelper.show(activity, "Chưa có link tải bản cập nhật, thử lại sau", 2);
                return;
            }
            activity.openUrl(config.updateUrl);
            return;
        }
        // Any kind other than 0 opens tutorialUrl without that check.
        activity.openUrl(config.tutorialUrl);
    }
}
