/*
 * Reopens the performance dialog on the stored MainActivity in the stored mode when run. It does
 * nothing if that activity is already finishing or destroyed.
 */
package unnamed;

import com.solnolia.skinff.MainActivity;

/**
 * Runs once Shizuku access is ready (ShizukuManager's pending action). Kind 0 reopens the
 * performance dialog in the mode that asked for access.
 */
public final class PermissionCallback implements Runnable {
    public final MainActivity activity;
    public final boolean gameMode;
    public final int kind;

    public PermissionCallback(MainActivity activity, boolean gameMode, int kind) {
        this.activity = activity;
        this.gameMode = gameMode;
        this.kind = kind;
    }

    @Override
    public void run() {
        // The activity is held across the permission request, so it may be gone by the time this
        // runs, and a dialog would then target a dead window.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        activity.showPerformanceDialog(gameMode);
    }
}
