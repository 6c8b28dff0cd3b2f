/*
 * Handles taps on the boost screen's main button. If a job is already running, the tap is ignored.
 * If the boost is unavailable, the tap logs a line and runs the state check again. Otherwise the
 * tap disables the button, reads the saved state to decide between optimizing and restoring, and
 * opens a progress job with PerformanceRunner. It then queues a task on PerformanceTuner.executor
 * and refreshes the screen through BoostStateUpdater. The flag arrays are shared with the rest of
 * the screen, so each tap reads their current values.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.solnolia.skinff.MainActivity;

/**
 * The main button of the boost screen: TỐI ƯU turns the boost on, KHÔI PHỤC puts the saved
 * settings back, THỬ LẠI checks the state again. Array roles as in PerformanceRunner.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final boolean[] busyFlags;
    public final boolean[] enabledFlags;
    public final PerformanceRunner runner;
    public final boolean gameMode;
    public final boolean[] maxFlags;
    public final int fps;
    public final TextView actionButton;
    public final BoostStateUpdater updater;
    public final TextView logView;

    public ActionClickListener(MainActivity activity, boolean[] busyFlags, boolean[] enabledFlags, PerformanceRunner runner, boolean gameMode, boolean[] maxFlags, int fps, TextView actionButton, BoostStateUpdater updater, TextView logView) {
        this.activity = activity;
        this.busyFlags = busyFlags;
        this.enabledFlags = enabledFlags;
        this.runner = runner;
        this.gameMode = gameMode;
        this.maxFlags = maxFlags;
        this.fps = fps;
        this.actionButton = actionButton;
        this.updater = updater;
        this.logView = logView;
    }

    @Override
    public final void onClick(View view) {
        // Taps that arrive while a job is running are ignored and change nothing.
        if (this.busyFlags[0]) {
            return;
        }
        // When the boost cannot be used, no job starts; the runner re-checks the state instead.
        if (!this.enabledFlags[0]) {
            MainActivity.appendLogLine(this.logView, "• Kiểm tra lại trạng thái");
            this.runner.run();
            return;
        }
        // Disabled at once so a second tap cannot start a second job.
        this.actionButton.setEnabled(false);
        Context context = this.activity.getApplicationContext();
        if (this.gameMode) {
            // Reads the shared flag at tap time, so the variant currently chosen on screen is the
            // one acted on.
            boolean isMax = this.maxFlags[0];
            // The saved optimized flag picks the direction. When it is set, the job restores;
            // otherwise the job optimizes. The job titles follow the same choice.
            boolean optimized = PrefsHelper.hasOptimizedFlag(context, isMax);
            String target = this.runner.targetName();
            ProgressCallback callback = optimized
                    ? this.runner.beginJob("Khôi phục " + target, "Đã khôi phục " + target)
                    : this.runner.beginJob("Tối ưu " + target, "Đã tối ưu " + target);
            // The task receives the saved sensitivity for the variant, !optimized (the opposite of
            // the current state), and the fps passed to this listener. The callback was opened
            // just above, so it exists before the task can report progress.
            PerformanceTuner.executor.execute(new ResetWithRollbackTask(context, isMax, callback, false, PrefsHelper.getSensitivity(context, isMax), !optimized, this.fps));
        } else {
            boolean optimized = PrefsHelper.isSystemEnabled(context);
            ProgressCallback callback = optimized
                    ? this.runner.beginJob("Khôi phục hệ thống", "Đã khôi phục hệ thống")
                    : this.runner.beginJob("Tối ưu hệ thống", "Đã tối ưu hệ thống");
            // The current system state goes to the task as 1 when it is optimized and 0 when it is
            // not.
            PerformanceTuner.executor.execute(new RestoreTask(context, optimized ? 1 : 0, callback));
        }
        // The screen state refreshes as soon as the task is queued, without waiting for it to
        // finish.
        this.updater.run();
    }
}
