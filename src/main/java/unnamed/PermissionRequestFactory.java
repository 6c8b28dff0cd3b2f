/*
 * Refreshes the screen held in ShizukuManager.activityRef after a possible Shizuku state change,
 * and kind chooses the refresh. The target is read again on every call and checked by type, so a
 * stale reference or a screen of the wrong type is left alone.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

import com.solnolia.skinff.GlueModCreatorActivity;
import com.solnolia.skinff.MainActivity;
import com.solnolia.skinff.R;

/**
 * ShizukuManager's callback: refreshes the attached screen when the Shizuku state may have
 * changed. The screen is ShizukuManager.activityRef.
 * kind 3: GlueModCreatorActivity, whose create/install buttons are refreshed.
 * kind 4 (default): MainActivity, whose two performance rows in the drawer are dimmed while Shizuku is not
 *         ready (they stay tappable, and a tap leads the user to Shizuku).
 */
public final class PermissionRequestFactory {
    public final int kind;

    public PermissionRequestFactory(int kind) {
        this.kind = kind;
    }

    public final void onStateChanged() {
        Object target = ShizukuManager.activityRef.get();
        switch (this.kind) {
            case 3:
                // canUpdateUi keeps a closing editor from being refreshed.
                if (target instanceof GlueModCreatorActivity && ((GlueModCreatorActivity) target).canUpdateUi()) {
                    ((GlueModCreatorActivity) target).refreshButtons();
                }
                return;
            default:
                if (target instanceof MainActivity) {
                    Activity activity = (Activity) target;
                    if (activity.isFinishing() || activity.isDestroyed()) {
                        return;
                    }
                    // Only status 5 counts as ready. For example, status 5 gives alpha 1.0, while
                    // status 3 or any other value gives 0.55.
                    float alpha = ShizukuManager.getShizukuStatus(activity) == 5 ? 1.0f : 0.55f;
                    View systemRow = activity.findViewById(R.id.rowSystemPerformance);
                    View gameRow = activity.findViewById(R.id.rowGamePerformance);
                    // findViewById returns null when the current layout lacks a row, so each row
                    // is changed only when it is found.
                    if (systemRow != null) {
                        systemRow.setAlpha(alpha);
                    }
                    if (gameRow != null) {
                        gameRow.setAlpha(alpha);
                    }
                }
        }
    }
}
