/*
 * Takes Shizuku's permission answer, which may arrive off the main thread, and moves the handling
 * onto ShizukuManager.mainHandler before touching the activity.
 */
package unnamed;

import android.app.Activity;
import android.content.pm.PackageManager;

import rikka.shizuku.Shizuku;

/**
 * The answer to Shizuku.requestPermission. A grant runs the waiting action; a denial is told to
 * the user and the action keeps waiting for a later grant.
 */
public final class PermissionResultListener implements Shizuku.OnRequestPermissionResultListener {
    @Override
    public final void onRequestPermissionResult(int requestCode, final int grantResult) {
        ShizukuManager.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Activity activity = (Activity) ShizukuManager.activityRef.get();
                // The toast needs a live activity, but runPendingAction is called on every answer,
                // even when the activity reference is null.
                if (grantResult != PackageManager.PERMISSION_GRANTED && activity != null) {
                    ToastHelper.show(activity, "Chưa cấp quyền Shizuku cho SkinFF", 2);
                }
                ShizukuManager.runPendingAction(activity);
            }
        });
    }
}
