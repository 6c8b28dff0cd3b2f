/*
 * Drives the boost screen's state check. run clears the status flags, shows a checking message and
 * starts a StateLoader on ToolsHelper's executor, which answers through onResult. Each step calls
 * updater.run() so the screen redraws from the shared flag arrays. beginJob marks a job as running
 * and hands its progress to a ModInstallCallback that holds this runner.
 */
package unnamed;

import android.widget.TextView;

import com.solnolia.skinff.MainActivity;

/**
 * The boost screen's state check and job start. The one-element arrays are shared with
 * BoostStateUpdater and the listeners and are used by BoostStateUpdater's roles:
 * maxFlags[0] FF MAX selected, busyFlags[0] a job is running, enabledFlags[0] the state check
 * succeeded, checkFailedFlags[0] the check failed (retry), supportedFlags[0] the full path is
 * available (false means compatibility mode).
 */
public final class PerformanceRunner implements Runnable, ResultListener {
    public final MainActivity activity;
    public final boolean gameMode;
    public final boolean[] maxFlags;
    public final int fps;
    public final boolean[] busyFlags;
    public final boolean[] enabledFlags;
    public final boolean[] checkFailedFlags;
    public final boolean[] supportedFlags;
    public final BoostStateUpdater updater;
    public final TextView statusView;
    public final TextView logView;
    /** Checks started and not yet answered; only the answer to the latest one is shown. */
    public int pendingChecks;

    public PerformanceRunner(MainActivity activity, boolean gameMode, boolean[] maxFlags, int fps, boolean[] busyFlags, boolean[] enabledFlags, boolean[] checkFailedFlags, boolean[] supportedFlags, BoostStateUpdater updater, TextView statusView, TextView logView) {
        this.activity = activity;
        this.gameMode = gameMode;
        this.maxFlags = maxFlags;
        this.fps = fps;
        this.busyFlags = busyFlags;
        this.enabledFlags = enabledFlags;
        this.checkFailedFlags = checkFailedFlags;
        this.supportedFlags = supportedFlags;
        this.updater = updater;
        this.statusView = statusView;
        this.logView = logView;
    }

    public final String targetName() {
        if (!this.gameMode) {
            return "hệ thống";
        }
        // Reads maxFlags[0] on every call, so the name follows the current variant choice.
        return this.maxFlags[0] ? "Free Fire MAX" : "Free Fire";
    }

    /**
     * Checks the stored state against the device (StateLoader) and shows the result.
     */
    @Override
    public final void run() {
        // The flags are cleared before updater.run(), so during the check the screen shows neither
        // a stale success nor a retry option.
        this.enabledFlags[0] = false;
        this.checkFailedFlags[0] = false;
        this.statusView.setText("Đang kiểm tra trạng thái " + targetName() + "...");
        this.updater.run();
        // Counted before the loader starts, so its answer always finds the count it decrements.
        this.pendingChecks++;
        // The variant and the application context are captured now, and a later variant switch
        // starts its own check.
        ToolsHelper.executor.execute(new StateLoader(this.gameMode, this.maxFlags[0], this.activity.getApplicationContext(), this.fps, this));
    }

    @Override
    public final void onResult(StatusResult result, Exception error) {
        this.pendingChecks--;
        // Only the last outstanding answer is shown. With two checks running, the first answer
        // brings the count from 2 to 1 and is dropped, and the second brings it to 0 and is shown.
        // Answers that arrive after the screen is finishing or destroyed are dropped too.
        if (this.pendingChecks > 0 || this.activity.isFinishing() || this.activity.isDestroyed()) {
            return;
        }
        if (error != null) {
            String message = ToolsHelper.toUserMessage(error);
            this.enabledFlags[0] = false;
            this.checkFailedFlags[0] = true;
            this.statusView.setText("Không kiểm tra được: " + message);
            MainActivity.appendLogLine(this.logView, "× " + message);
        } else {
            this.enabledFlags[0] = true;
            this.checkFailedFlags[0] = false;
            // A missing result counts as the full path being available.
            this.supportedFlags[0] = result == null || result.supportedPath;
            // The optimized label comes from stored preferences, not from the check result.
            boolean optimized = this.gameMode
                    ? PrefsHelper.hasOptimizedFlag(this.activity, this.maxFlags[0])
                    : PrefsHelper.isSystemEnabled(this.activity);
            this.statusView.setText((optimized ? "Đang tối ưu " : "Chưa tối ưu ") + targetName());
            MainActivity.appendLogLine(this.logView, "✓ Đã đồng bộ trạng thái " + targetName());
        }
        this.updater.run();
    }

    /**
     * Marks a job as running and returns the callback that logs its steps, clears the busy flag
     * at the end and checks the state again.
     */
    public final ProgressCallback beginJob(String startText, String successText) {
        // Set before the status text and the redraw, so the first redraw already shows the busy
        // state.
        this.busyFlags[0] = true;
        this.statusView.setText(startText + "...");
        MainActivity.appendLogLine(this.logView, "• " + startText);
        this.updater.run();
        return new ModInstallCallback(this.activity, this.logView, this.busyFlags, successText, this);
    }
}
