package unnamed;

import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.solnolia.skinff.MainActivity;

/**
 * The sensitivity switch: turns the sensitivity boost of the selected variant on or off at the
 * seek bar's value. Array roles as in PerformanceRunner; suppressFlags[0] is true while the
 * switch is set from code.
 */
public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final MainActivity activity;
    public final boolean[] suppressFlags;
    public final boolean[] busyFlags;
    public final SeekBar seekBar;
    public final boolean[] maxFlags;
    public final int fps;
    public final TintSwitch switchView;
    public final BoostStateUpdater updater;
    public final PerformanceRunner runner;

    public CheckedChangeListener(MainActivity activity, boolean[] suppressFlags, boolean[] busyFlags, SeekBar seekBar, boolean[] maxFlags, int fps, TintSwitch switchView, BoostStateUpdater updater, PerformanceRunner runner) {
        this.activity = activity;
        this.suppressFlags = suppressFlags;
        this.busyFlags = busyFlags;
        this.seekBar = seekBar;
        this.maxFlags = maxFlags;
        this.fps = fps;
        this.switchView = switchView;
        this.updater = updater;
        this.runner = runner;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        if (this.suppressFlags[0]) {
            return;
        }
        if (this.busyFlags[0]) {
            // No second job while one runs: the switch goes back to the stored state.
            this.updater.run();
            return;
        }
        int scale = this.seekBar.getProgress() + 200;
        ProgressCallback callback = this.runner.beginJob(checked ? "Bật tăng nhạy " + scale : "Tắt tăng nhạy",
                checked ? "Đã bật tăng nhạy game" : "Đã tắt tăng nhạy game");
        // beginJob redraws from the stored state, which the job only changes once it runs; the
        // switch keeps showing the user's choice until the job's result is shown.
        this.suppressFlags[0] = true;
        this.switchView.setChecked(checked);
        this.suppressFlags[0] = false;
        PerformanceTuner.executor.execute(new ResetWithRollbackTask(this.activity.getApplicationContext(), this.maxFlags[0], callback, true, PerformanceTuner.toSensitivity(scale), checked, this.fps));
    }
}
