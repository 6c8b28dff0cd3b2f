/*
 * Does one of three editor follow-ups, chosen by mode, and each checks the editor's state before
 * acting. Mode 3 runs off the main thread but reads the layers by posting a FutureTask to
 * mainHandler and blocking on it.
 */
package unnamed;

import android.os.Looper;

import com.solnolia.skinff.GlueModCreatorActivity;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * mode 1: retry the action that waited for storage access (handed to ShizukuManager).
 * mode 3: on loadExecutor, frees the preview slot and saves the editor state to the offline
 *         project, unless an export or teardown has bumped editRevision meanwhile.
 * mode 7: the debounced refresh after an edit, on the main thread: requests the preview.
 */
public final class RefreshTask implements Runnable {
    public final GlueModCreatorActivity activity;
    public final int mode;

    public RefreshTask(GlueModCreatorActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void run() {
        switch (mode) {
            case 1:
                // When run on a worker thread, the task reposts itself to the main thread and
                // returns, so retryPendingAction always runs on the UI thread.
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    activity.mainHandler.post(this);
                    return;
                }
                if (activity.canUpdateUi()) {
                    activity.retryPendingAction();
                }
                return;
            case 3: {
                activity.previewPending = false;
                // The revision is taken before the read. If it has changed afterwards, an export
                // or teardown happened in between and the snapshot is not saved.
                int revision = activity.editRevision;
                if (activity.destroyed || activity.editorView == null) {
                    return;
                }
                try {
                    // The layers belong to the UI thread, so the state is read there.
                    FutureTask<String> read = new FutureTask<>(new Callable<String>() {
                        @Override
                        public String call() {
                            return activity.editorView.toJson();
                        }
                    });
                    activity.mainHandler.post(read);
                    // Waits at most two seconds. A timeout, an interrupt or an error thrown by
                    // toJson ends up in the catch below, and nothing is saved.
                    String state = read.get(2, TimeUnit.SECONDS);
                    // An empty snapshot is skipped, as is any save after the activity was
                    // destroyed.
                    if (!state.isEmpty() && revision == activity.editRevision && !activity.destroyed) {
                        GlueEditorUtils.saveEditorState(activity, state);
                    }
                } catch (Exception ignored) {
                }
                return;
            }
            default:
                // While a job is busy, no preview is requested.
                if (activity.canUpdateUi() && !activity.busy) {
                    activity.requestPreview();
                }
        }
    }
}
