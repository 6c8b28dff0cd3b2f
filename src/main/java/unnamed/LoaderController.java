package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import com.solnolia.skinff.R;

/**
 * Task dialogs set by the server config (the mandatory task of the main screen, the task before
 * the glue creator). A task is shown until the user confirms it is done; that choice is kept per
 * screen tag and task text, so a new text from the server asks again. While the activity is paused
 * the dialog waits and appears on resume.
 */
public final class LoaderController {
    public static final String PREFS = "task_dialogs";

    public final Activity activity;
    public final String tag;
    public AppDialog dialog;
    public Runnable onDone;
    public Runnable listener;
    public SnackbarCallback onCancel;
    public SnackbarCallback callback;
    public boolean paused;
    private boolean showPending;
    private String title = "";
    private String text = "";

    public LoaderController(Activity activity, String tag) {
        this.activity = activity;
        this.tag = tag;
    }

    /**
     * Returns true when a task is outstanding: its dialog is shown (or waits for resume) and the
     * caller must stop; onDone runs once the user confirms the task. Returns false when there is
     * no task text or the task was already done.
     */
    public boolean showTaskDialog(String title, String text, Runnable onDone, SnackbarCallback onCancel) {
        if (text == null || text.trim().isEmpty() || isTaskDone(text)) {
            return false;
        }
        this.onDone = onDone;
        this.listener = onDone;
        this.onCancel = onCancel;
        this.callback = onCancel;
        this.title = title == null ? "" : title;
        this.text = text.trim();
        if (dialog != null && dialog.isShowing()) {
            return true;
        }
        if (paused) {
            showPending = true;
            return true;
        }
        show();
        return true;
    }

    public boolean isTaskDone(String taskText) {
        return prefs().getBoolean(taskKey(taskText), false);
    }

    private String taskKey(String taskText) {
        return tag + ":" + Integer.toHexString(taskText.trim().hashCode());
    }

    private android.content.SharedPreferences prefs() {
        return activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private void show() {
        showPending = false;
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_notify, null);
        TextView titleView = view.findViewById(R.id.tvDialogTitle);
        TextView messageView = view.findViewById(R.id.tvDialogMessage);
        titleView.setText(title);
        messageView.setText(text);
        // Links in the task text can be tapped.
        Linkify.addLinks(messageView, Linkify.WEB_URLS);
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
        View doneButton = view.findViewById(R.id.btnOk);
        if (doneButton instanceof TextView) {
            ((TextView) doneButton).setText("ĐÃ HOÀN THÀNH");
        }
        final AppDialog shown = new DialogBuilder(activity).create();
        shown.setView(view);
        // A task without a cancel action cannot be closed any other way than by doing it.
        boolean cancelable = cancelAction() != null;
        shown.setCancelable(cancelable);
        shown.setCanceledOnTouchOutside(false);
        shown.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                SnackbarCallback action = cancelAction();
                clearActions();
                if (action != null) {
                    action.onCancel(activity);
                }
            }
        });
        shown.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (dialog == shown) {
                    dialog = null;
                }
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                completeTask();
            }
        });
        dialog = shown;
        shown.show();
        ShizukuModInstaller.fitDialog(shown, activity);
    }

    private void completeTask() {
        prefs().edit().putBoolean(taskKey(text), true).apply();
        Runnable action = doneAction();
        clearActions();
        dismiss();
        if (action != null) {
            action.run();
        }
    }

    private Runnable doneAction() {
        return onDone != null && listener == onDone ? onDone : null;
    }

    private SnackbarCallback cancelAction() {
        return onCancel != null && callback == onCancel ? onCancel : null;
    }

    private void clearActions() {
        onDone = null;
        listener = null;
        onCancel = null;
        callback = null;
    }

    public void dismiss() {
        showPending = false;
        AppDialog current = dialog;
        dialog = null;
        if (current != null) {
            try {
                if (current.isShowing()) {
                    current.dismiss();
                }
            } catch (Throwable ignored) {
                // the window went away with the activity
            }
        }
    }

    public void release() {
        dismiss();
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
        if (showPending) {
            show();
        }
    }
}
