/*
 * Shows one toast at a time. show cancels whatever toast the static current field holds before
 * creating the next, and cancel clears that field. Both methods post themselves onto the main
 * thread through SnackbarHelper.mainHandler, so current is only touched on the UI thread.
 */
package unnamed;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short messages as toasts. Kind 0 is information, 1 success, 2 error (shown longer). A new toast
 * replaces the one still showing. Safe to call from any thread.
 */
public final class ToastHelper {
    private static Toast current;

    public static void show(final Context context, final String message, final int kind) {
        if (context == null || message == null || message.isEmpty()) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            SnackbarHelper.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    show(context, message, kind);
                }
            });
            return;
        }
        // The previous toast is cancelled first, so messages replace each other instead of
        // queueing.
        cancel();
        try {
            // Uses the application context when there is one and falls back to the passed context
            // otherwise.
            Toast toast = Toast.makeText(context.getApplicationContext() != null ? context.getApplicationContext() : context,
                    message, kind == 2 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            current = toast;
            toast.show();
        } catch (Throwable ignored) {
            // No window to show a toast in; the message is dropped.
        }
    }

    public static void cancel() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            SnackbarHelper.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    cancel();
                }
            });
            return;
        }
        Toast toast = current;
        // Cleared before cancelling, so a cancel that throws still leaves no reference to the old
        // toast.
        current = null;
        if (toast != null) {
            try {
                toast.cancel();
            } catch (Throwable ignored) {
                // already gone
            }
        }
    }
}
