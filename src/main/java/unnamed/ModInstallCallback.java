/*
 * Reports an operation's progress and outcome as lines appended to statusView through
 * MainActivity.appendLogLine. Progress and success lines get a check-mark prefix. A failure is
 * turned into a message by ToolsHelper.toUserMessage, logged with a cross prefix and also shown as
 * a toast.
 */
package unnamed;

import android.widget.TextView;

import com.solnolia.skinff.MainActivity;

public final class ModInstallCallback implements ProgressCallback {

    public final MainActivity activity;
    public final TextView statusView;
    /**
     * Only element 0 is used, as a shared flag that showResult clears.
     */
    public final boolean[] busyFlags;
    public final String successText;
    public final Runnable onDone;

    public ModInstallCallback(MainActivity activity, TextView statusView, boolean[] busyFlags, String successText, Runnable onDone) {
        this.activity = activity;
        this.statusView = statusView;
        this.busyFlags = busyFlags;
        this.successText = successText;
        this.onDone = onDone;
    }

    @Override
    public final void showProgress(String message) {
        MainActivity.appendLogLine(this.statusView, "✓ " + message);
    }

    @Override
    public final void showResult(Exception exceptionOrNull) {
        // busyFlags[0] is cleared on both outcomes, before anything is logged.
        this.busyFlags[0] = false;
        if (exceptionOrNull == null) {
           MainActivity.appendLogLine(this.statusView, "✓ ".concat(this.successText));
        } else {
            String message = ToolsHelper.toUserMessage(exceptionOrNull);
            MainActivity.appendLogLine(this.statusView, "× ".concat(message));
            ToastHelper.show(this.activity, message, 2);
        }
        // onDone runs last on both outcomes, after the log line and any toast.
        this.onDone.run();
    }
}
