/*
 * Switches the boost screen between the two game variants and runs the state check again. The
 * one-element arrays are shared with PerformanceRunner and the screen's other listeners, so
 * writing index 0 changes the screen's state in place.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import com.solnolia.skinff.MainActivity;

/**
 * Picks the game variant of the boost screen: kind 0 Free Fire, kind 1 Free Fire MAX. The state of
 * the new variant is then checked. Array roles as in PerformanceRunner.
 */
public final class VariantClickListener implements View.OnClickListener {
    public final boolean[] busyFlags;
    public final boolean[] maxFlags;
    public final boolean[] enabledFlags;
    public final boolean[] checkFailedFlags;
    public final TextView logView;
    public final PerformanceRunner runner;
    public final int kind;

    public VariantClickListener(boolean[] busyFlags, boolean[] maxFlags, boolean[] enabledFlags, boolean[] checkFailedFlags, TextView logView, PerformanceRunner runner, int kind) {
        this.busyFlags = busyFlags;
        this.maxFlags = maxFlags;
        this.enabledFlags = enabledFlags;
        this.checkFailedFlags = checkFailedFlags;
        this.logView = logView;
        this.runner = runner;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        // Any kind other than 1 means the base variant.
        boolean wantMax = this.kind == 1;
        // A running job keeps its variant, and picking the shown variant again changes nothing.
        if (this.busyFlags[0] || this.maxFlags[0] == wantMax) {
            return;
        }
        // Written before run is called, so the runner checks the newly chosen variant.
        this.maxFlags[0] = wantMax;
        // The previous variant's results are cleared so they are not shown for the new one while
        // the check runs.
        this.enabledFlags[0] = false;
        this.checkFailedFlags[0] = false;
        // Logs the chosen variant's name to the screen's log.
        MainActivity.appendLogLine(this.logView, "• Chọn " + (wantMax ? "Free Fire MAX" : "Free Fire"));
        this.runner.run();
    }
}
