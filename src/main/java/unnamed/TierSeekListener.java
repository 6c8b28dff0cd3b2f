/*
 * Keeps the sensitivity label in step with the seek bar. When a drag ends on a new value, it saves
 * that value and may apply it at once. The shared one-element arrays are flags owned elsewhere and
 * are read at the moment the drag ends. Applying goes through runner.beginJob, whose callback is
 * handed to a ResetWithRollbackTask on PerformanceTuner's executor, so this listener does no
 * background work itself.
 */
package unnamed;

import android.content.SharedPreferences;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solnolia.skinff.MainActivity;

/**
 * The sensitivity seek bar (0..800, shown as 200..1000). The chosen value is saved per variant
 * when the finger lifts, and applied at once if the sensitivity boost is on. Array roles as in
 * PerformanceRunner; suppressFlags[0] is true while BoostStateUpdater sets the bar from code.
 */
public final class TierSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final MainActivity activity;
    public final boolean[] suppressFlags;
    public final TextView labelView;
    public final boolean[] maxFlags;
    public final SharedPreferences prefs;
    public final int fps;
    public final TintSwitch switchView;
    public final boolean[] busyFlags;
    public final BoostStateUpdater updater;
    public final PerformanceRunner runner;
    /**
     * Progress at the start of the current drag; -1 until the first drag.
     */
    public int startProgress = -1;

    public TierSeekListener(MainActivity activity, boolean[] suppressFlags, TextView labelView, boolean[] maxFlags, SharedPreferences prefs, int fps, TintSwitch switchView, boolean[] busyFlags, BoostStateUpdater updater, PerformanceRunner runner) {
        this.activity = activity;
        this.suppressFlags = suppressFlags;
        this.labelView = labelView;
        this.maxFlags = maxFlags;
        this.prefs = prefs;
        this.fps = fps;
        this.switchView = switchView;
        this.busyFlags = busyFlags;
        this.updater = updater;
        this.runner = runner;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Runs for every change, including changes set from code, so the label always shows
        // progress plus 200; for example, 350 shows as 550.
        this.labelView.setText("Tăng nhạy game: " + (progress + 200));
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        this.startProgress = seekBar.getProgress();
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        // A code-driven change, or a drag that ends where it began, saves nothing.
        if (this.suppressFlags[0] || seekBar.getProgress() == this.startProgress) {
            return;
        }
        int scale = seekBar.getProgress() + 200;
        boolean isMax = this.maxFlags[0];
        // Saved under a separate key per variant, chosen by maxFlags[0]. The save comes before the
        // switch check, so the value is stored even when the boost is off.
        this.prefs.edit().putInt(isMax ? "sensitivity_scale_v2_max" : "sensitivity_scale_v2_ff", scale).apply();
        if (!this.switchView.isChecked()) {
            return;
        }
        if (this.busyFlags[0]) {
            // The saved value is applied by the next change of the boost.
            MainActivity.appendLogLine(this.runner.logView, "• Đã lưu mức " + scale + ", áp dụng ở lần sau");
            return;
        }
        ProgressCallback callback = this.runner.beginJob("Áp dụng tăng nhạy " + scale, "Đã áp dụng tăng nhạy " + scale);
        // The scale is converted by PerformanceTuner.toSensitivity, and the activity's application
        // context and fps are passed to the task.
        PerformanceTuner.executor.execute(new ResetWithRollbackTask(this.activity.getApplicationContext(), isMax, callback, true, PerformanceTuner.toSensitivity(scale), true, this.fps));
    }
}
