package unnamed;

import android.os.Build;
import android.view.View;

import com.solnolia.skinff.MainActivity;

/**
 * "Yes" of the clear-data confirmation. Closes the dialog and clears the game's data. Below
 * Android 10 without storage permission, the clear is remembered (pendingClearData) and the
 * permission is asked for (request 9988); MainActivity.onRequestPermissionsResult runs it on a
 * grant. On Android 11+ Shizuku access comes first, as for installs.
 */
public final class ClearConfirmListener implements View.OnClickListener {
    public final MainActivity activity;
    public final AppDialog dialog;
    public final boolean isMax;

    public ClearConfirmListener(MainActivity activity, AppDialog dialog, boolean isMax) {
        this.activity = activity;
        this.dialog = dialog;
        this.isMax = isMax;
    }

    @Override
    public void onClick(View view) {
        try {
            dialog.dismiss();
        } catch (Throwable ignored) {
            // already gone
        }
        if (Build.VERSION.SDK_INT < 30 && !StorageInstaller.usesFolderPicker()
                && !StorageInstaller.hasStorageAccess(activity)) {
            activity.pendingClearData = true;
            activity.pendingClearIsMax = isMax;
            StorageInstaller.requestStorageAccess(activity);
            return;
        }
        // Android 11+ clears through Shizuku (the install's access); without it the clear waits
        // in ShizukuManager until access is granted.
        if (Build.VERSION.SDK_INT >= 30 && !ShizukuManager.requestPermission(activity, 2, new Runnable() {
            @Override
            public void run() {
                activity.clearGameData(isMax);
            }
        })) {
            return;
        }
        activity.clearGameData(isMax);
    }
}
