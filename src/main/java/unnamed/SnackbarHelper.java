/*
 * Turns a message and a kind into a styled Material snackbar on the activity's content view, and
 * falls back to ToastHelper when no snackbar can be built. show posts one-off messages. showStatus
 * keeps a single status snackbar in the static status field and dismisses the old one before
 * showing the next. Both methods move to the main thread through mainHandler and call themselves
 * again there. Both rely on make for the activity checks, the background colour and the text
 * styling.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

/**
 * Messages at the bottom of an activity. Kind 0 is information, 1 success, 2 error; each kind has
 * its own background. Without an activity the message becomes a toast. Safe to call from any
 * thread: the work runs on the main thread.
 */
public final class SnackbarHelper {
    /**
     * Bound to the main looper, so anything posted here runs on the UI thread; ToastHelper posts
     * its own calls through it too.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Indexed by kind after make clamps it into 0..2.
     */
    private static final int[] BACKGROUNDS = {0xFF2A2740, 0xFF15803D, 0xFFB91C1C};
    /** The status bar shown by showStatus, replaced by the next status. */
    private static Snackbar status;

    public static void show(final Context context, final String message, final int kind) {
        if (context == null || message == null || message.isEmpty()) {
            return;
        }
        // Off the main thread the same call is posted again unchanged, so the rest of the method
        // only runs on the UI thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    show(context, message, kind);
                }
            });
            return;
        }
        // Errors (kind 2) stay up for the long duration; every other kind gets the short one.
        Snackbar bar = make(context, message, kind, kind == 2 ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_SHORT);
        // make returns null for a non-activity context, a finishing activity, a missing content
        // view or a theme that cannot build a snackbar.
        if (bar == null) {
            ToastHelper.show(context, message, kind);
            return;
        }
        bar.show();
    }

    /**
     * A status line: with busy set it shows a spinner; with autoHide clear it stays until the next
     * status replaces it.
     */
    public static void showStatus(final Context context, final String message, final boolean busy, final int kind, final boolean autoHide) {
        if (context == null || message == null) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    showStatus(context, message, busy, kind, autoHide);
                }
            });
            return;
        }
        // The field is cleared before the old bar is dismissed, so it never points at a bar that
        // is going away. If the new bar then falls back to a toast, no status remains.
        Snackbar previous = status;
        status = null;
        if (previous != null) {
            previous.dismiss();
        }
        // Without autoHide the bar is indefinite, and only the next showStatus call removes it.
        Snackbar bar = make(context, message, kind, autoHide ? Snackbar.LENGTH_SHORT : Snackbar.LENGTH_INDEFINITE);
        if (bar == null) {
            ToastHelper.show(context, message, kind);
            return;
        }
        if (busy) {
            View content = bar.getView();
            TextView text = content.findViewById(com.google.android.material.R.id.snackbar_text);
            // The spinner goes into the text's own parent row at index 0, left of the message. If
            // the layout differs, the status shows without a spinner.
            if (text != null && text.getParent() instanceof ViewGroup) {
                ProgressBar spinner = new ProgressBar(context);
                spinner.setIndeterminate(true);
                // 20 dp in pixels; for example 55 px at density 2.75.
                int size = Math.round(20 * context.getResources().getDisplayMetrics().density);
                ViewGroup row = (ViewGroup) text.getParent();
                row.addView(spinner, 0, new ViewGroup.LayoutParams(size, size));
            }
        }
        status = bar;
        bar.show();
    }

    private static Snackbar make(Context context, String message, int kind, int duration) {
        // Snackbar.make needs a view in a window, so only an activity that is still running and
        // has its content root can host one.
        if (!(context instanceof Activity)) {
            return null;
        }
        Activity activity = (Activity) context;
        if (activity.isFinishing()) {
            return null;
        }
        View root = activity.findViewById(android.R.id.content);
        if (root == null) {
            return null;
        }
        try {
            Snackbar bar = Snackbar.make(root, message, duration);
            // Out-of-range kinds are clamped: -1 gets the information colour and 7 gets the error
            // colour.
            bar.getView().setBackgroundColor(BACKGROUNDS[Math.max(0, Math.min(2, kind))]);
            TextView text = bar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
            if (text != null) {
                // Up to four lines of white text, on every kind's background.
                text.setMaxLines(4);
                text.setTextColor(Color.WHITE);
            }
            return bar;
        } catch (Throwable t) {
            // A theme without Material attributes cannot host a snackbar; a toast is used.
            return null;
        }
    }
}
