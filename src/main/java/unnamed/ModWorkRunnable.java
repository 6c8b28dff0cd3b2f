/*
 * Background task for the saved-mod screen, where mode chooses between loading the list and
 * deleting one entry. Results reach the activity on the UI thread through DispatchRunnable or
 * LibraryTask.
 */
package unnamed;

import com.solnolia.skinff.GlueModCreatorActivity;

import java.util.Collections;
import java.util.List;

/**
 * mode 0: load the saved-mod list (entry is null) and hand it to DispatchRunnable mode 3 on the
 *         UI thread, tagged with the load generation current when this task was made.
 * mode 1: delete a saved mod that needs no storage access, then report through LibraryTask
 *         mode 4.
 */
public final class ModWorkRunnable implements Runnable {
    public final GlueModCreatorActivity activity;
    public final ArchiveEntry entry;
    public final int mode;
    public final int generation;

    public ModWorkRunnable(GlueModCreatorActivity activity, ArchiveEntry entry, int mode) {
        this.activity = activity;
        this.entry = entry;
        this.mode = mode;
        // Read when the task is created, not when it runs, so a later reload that changes
        // loadGeneration can tell this result apart.
        this.generation = activity.loadGeneration;
    }

    @Override
    public void run() {
        if (mode == 0) {
            List<ArchiveEntry> entries;
            try {
                entries = ModStorage.list(activity);
            } catch (Exception e) {
                // A failed listing is reported as an empty list, so the screen always gets an
                // answer.
                entries = Collections.emptyList();
            }
            activity.mainHandler.post(new DispatchRunnable(activity, generation, 3, entries));
            return;
        }
        // Any mode other than 0 deletes; failure stays null on success and is passed on for the
        // report.
        Exception failure = null;
        try {
            ModStorage.delete(activity, entry);
        } catch (Exception e) {
            failure = e;
        }
        activity.runOnUiThread(new LibraryTask(activity, entry, 4, failure));
    }
}
