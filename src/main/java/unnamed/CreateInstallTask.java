/*
 * Runs one of four jobs for a mod creator screen, chosen by mode: a build-save-install pipeline
 * (0), a bundle prefetch (1), UI-thread handling of the pipeline's result (2), and a status or
 * error report (3, or any other value). Mode 0 ends by posting a mode 2 task through
 * runOnUiThread. That task carries the saved library entry, the variant flag and the first error,
 * so the UI hears the outcome even when a pipeline step fails. Both constructors fill the same
 * five fields, whose meaning depends on the mode, and any throwable escaping run is rethrown
 * unchecked.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;

import com.solnolia.skinff.GlueLayerEditorView;
import com.solnolia.skinff.GlueModCreatorActivity;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CreateInstallTask implements Runnable {
    /**
     * Field meaning depends on mode. activity holds the creator screen in modes 0 to 2 but the
     * error in mode 3. item holds a GlueProfile (0, 1), an ArchiveEntry (2) or a Context (3).
     * payload holds a GlueExport, a preview key, an Exception or a label. ffMax selects the
     * variant or, in mode 3, says whether work is still ongoing.
     */
    public final int mode;
    public final Object activity;
    public final Object item;
    public final boolean ffMax;
    public final Object payload;

    public CreateInstallTask(GlueModCreatorActivity activity, Object item, boolean ffMax, Object payload, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.item = item;
        this.ffMax = ffMax;
        this.payload = payload;
    }

    /** Mode 3: reports the result of an operation given by its error, context and label. */
    public CreateInstallTask(Exception error, Context ctx, String label, boolean stillWorking) {
        this.mode = 3;
        this.activity = error;
        this.item = ctx;
        this.payload = label;
        this.ffMax = stillWorking;
    }

    public void run() {
        try {
            switch (mode) {
                case 0: {
                    // Builds the bundle, saves the mod and installs it, then reports back on the UI thread.
                    GlueModCreatorActivity activity = (GlueModCreatorActivity) this.activity;
                    GlueProfile item = (GlueProfile) this.item;
                    boolean ffMax = this.ffMax;
                    GlueExport export = (GlueExport) this.payload;
                    String str = item.id;
                    SystemClock.elapsedRealtime();
                    Exception error = null;
                    ArchiveEntry project = null;
                    Bitmap bitmap = null;
                    SkinBuildResult build = null;
                    // Steps run in a fixed order, each inside the previous step's try: render,
                    // resource check, build, save, install, cleanup, mark. The first failing step
                    // is stored in error and every later step is skipped. Example: if installMod
                    // throws, project is already set, glue_project is not deleted and
                    // markInstalled does not run, so mode 2 reports a mod that was saved but not
                    // installed.
                    try {
                        bitmap = activity.editorView.renderBitmap(export);
                        try {
                            SystemClock.elapsedRealtime();
                            // runOnUiThread runs the status update at once when already on the UI
                            // thread and queues it otherwise.
                            activity.runOnUiThread(new StatusRunnable(activity, 3, "\u0110ang ki\u1ec3m tra t\u00e0i nguy\u00ean..."));
                            String resourceName = null;
                            // ffMax true uses ffMaxRemoteBundle and false uses ffRemoteBundle; a
                            // null bundle skips the resource check.
                            RemoteBundle variantResource = ffMax ? item.ffMaxRemoteBundle : item.ffRemoteBundle;
                            if (variantResource != null && !variantResource.url.isEmpty()) {
                                String bundleEntry = variantResource.url;
                                // Keeps the text after the last '/'. If that character is
                                // absent, lastIndexOf gives -1 and the whole URL is kept. An empty
                                // URL yields no name and skips the resource check.
                                resourceName = bundleEntry.substring(bundleEntry.lastIndexOf('/') + 1);
                            }
                            if (resourceName != null) {
                                ShizukuModInstaller.ensureResourcesReady(activity, resourceName, ffMax);
                            }
                            SystemClock.elapsedRealtime();
                            activity.runOnUiThread(new StatusRunnable(activity, 3, "\u0110ang t\u1ea1o bundle..."));
                            // build is assigned only on success, and its workDir is what the
                            // finally block deletes; a failure here leaves build null, so nothing
                            // is deleted.
                            build = GlueEditorUtils.buildSkinPackage(activity, bitmap, ffMax, item);
                            try {
                                File file = build.modDir;
                                SystemClock.elapsedRealtime();
                                activity.runOnUiThread(new StatusRunnable(activity, 3, "\u0110ang l\u01b0u b\u1ea3n mod..."));
                                project = ShizukuModInstaller.createLibraryMod(activity, item, ffMax, build.bundleName, file, build.publicSource, bitmap);
                                SystemClock.elapsedRealtime();
                                try {
                                    activity.runOnUiThread(new StatusRunnable(activity, 3, "\u0110ang c\u00e0i v\u00e0o game..."));
                                    ShizukuModInstaller.installMod(activity, file, ffMax);
                                    SystemClock.elapsedRealtime();
                                    // Cleanup failures are swallowed so that a leftover
                                    // glue_project directory does not turn a completed install
                                    // into an error.
                                    try {
                                        FileUtils.deleteRecursive(new File(activity.getFilesDir(), "glue_project"));
                                    } catch (Throwable ignored) {
                                    }
                                    try {
                                        ShizukuModInstaller.markInstalled(activity, project);
                                        SystemClock.elapsedRealtime();
                                    } catch (Exception stepError) {
                                        error = stepError;
                                    }
                                } catch (Exception stepError) {
                                    error = stepError;
                                }
                            } catch (Exception stepError) {
                                error = stepError;
                            }
                        } catch (Exception stepError) {
                            error = stepError;
                        }
                    } catch (Exception stepError) {
                        error = stepError;
                    } finally {
                        if (build != null) {
                            FileUtils.deleteRecursive(build.workDir);
                        }
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                    }
                    // error holds only the first failure. project is non-null once
                    // createLibraryMod has succeeded, even if later steps failed.
                    activity.runOnUiThread(new CreateInstallTask(activity, project, ffMax, error, 2));
                    return;
                }
                case 1: {
                    GlueModCreatorActivity creator = (GlueModCreatorActivity) this.activity;
                    GlueProfile profile = (GlueProfile) this.item;
                    boolean ffMax = this.ffMax;
                    String previewKey = (String) this.payload;
                    // Skips the prefetch when the screen is already destroyed or KeyManager
                    // reports that it is not available.
                    if (creator.destroyed || !KeyManager.isAvailable()) {
                        return;
                    }
                    try {
                        GlueBundleCache.prefetch(creator.getApplicationContext(), profile, ffMax);
                    } catch (Exception ignored) {
                        // On failure, resets lastPreviewKey only if it still equals this task's
                        // key, so a newer key set in the meantime is left untouched.
                        if (previewKey.equals(creator.lastPreviewKey)) {
                            creator.lastPreviewKey = "";
                        }
                    }
                    return;
                }
                case 2: {
                    GlueModCreatorActivity creator = (GlueModCreatorActivity) this.activity;
                    ArchiveEntry savedMod = (ArchiveEntry) this.item;
                    boolean ffMax = this.ffMax;
                    Exception buildError = (Exception) this.payload;
                    // All UI work, including the history record and the snackbar, is skipped when
                    // the screen can no longer be updated.
                    if (creator.canUpdateUi()) {
                        creator.setBusy("", false);
                        if (savedMod != null) {
                            ListState adapter = creator.managerAdapter;
                            ArrayList<EntryFlagPair> list = adapter.items;
                            EntryFlagPair flagPair = new EntryFlagPair(savedMod, ShizukuModInstaller.isInstalled(adapter.context, savedMod));
                            // Replace the existing entry with the same id, or insert it at the top.
                            int i = 0;
                            while (true) {
                                if (i >= list.size()) {
                                    list.add(0, flagPair);
                                    adapter.notifyItemInserted(0);
                                    break;
                                } else if (savedMod.id.equals(list.get(i).entry.id)) {
                                    list.set(i, flagPair);
                                    adapter.notifyItemChanged(i);
                                    break;
                                } else {
                                    i++;
                                }
                            }
                            // After the insert or replace, the saved entry is focused and the
                            // manager's visibility is recomputed from the new item count.
                            creator.managerAdapter.focusEntry(savedMod);
                            creator.updateManagerVisibility(creator.managerAdapter.items.size());
                        }
                        GlueProfile profile = creator.selectedProfile;
                        String suffix = profile == null ? "" : "_".concat(profile.bundleCode);
                        String template = StringFormatter.join(new StringBuilder(), ffMax ? "auto_glue_ffmax" : "auto_glue_ff", suffix);
                        // A null result becomes empty, which then fails the pattern below;
                        // otherwise surrounding whitespace is trimmed before the check.
                        if (template == null) {
                            template = "";
                        } else {
                            template = template.trim();
                        }
                        // Example: an id such as auto_glue_ff_abc matches, since it uses only
                        // letters, digits and underscores and its length is within 3 to 120. An id
                        // longer than 120 characters, or one containing a space or a dot, does not
                        // match.
                        if (template.matches("[A-Za-z0-9_-]{3,120}")) {
                            String variant = ffMax ? "ffmax" : "ff";
                            boolean success = buildError == null;
                            // Prepend the new record to the stored history, keeping at most 100 entries.
                            synchronized (GlueEditorUtils.class) {
                                // Locking on GlueEditorUtils.class keeps this read-modify-write of
                                // the stored history from interleaving with any other block that
                                // locks the same class object.
                                try {
                                    String rawHistory = creator.getSharedPreferences("glue_creator", Context.MODE_PRIVATE).getString("history", "[]");
                                    JSONArray history = new JSONArray(rawHistory);
                                    JSONArray historyUpdated = new JSONArray();
                                    JSONObject entry = new JSONObject();
                                    entry.put("at", System.currentTimeMillis());
                                    entry.put("id", template);
                                    entry.put("variant", variant);
                                    entry.put("action", "create_install");
                                    entry.put("success", success);
                                    historyUpdated.put(entry);
                                    // Old records follow the new one in their stored order and
                                    // non-object elements are dropped. Copying stops at 100 in
                                    // total, so at most 99 old records survive.
                                    for (int idx = 0; idx < history.length() && historyUpdated.length() < 100; idx++) {
                                        JSONObject record = history.optJSONObject(idx);
                                        if (record != null) {
                                            historyUpdated.put(record);
                                        }
                                    }
                                    creator.getSharedPreferences("glue_creator", Context.MODE_PRIVATE).edit().putString("history", historyUpdated.toString()).apply();
                                } catch (Throwable ignored) {
                                }
                            }
                            // Success clears the editor canvas. On failure, the message prefix
                            // tells whether the mod was at least saved (savedMod non-null) or not
                            // created at all.
                            if (buildError == null) {
                                GlueLayerEditorView editor = creator.editorView;
                                if (editor != null) {
                                    editor.clearAll();
                                }
                                SnackbarHelper.show(creator, "\u0110\u00e3 t\u1ea1o v\u00e0 c\u00e0i mod keo", 1);
                            } else {
                                String prefix = savedMod == null ? "Kh\u00f4ng t\u1ea1o/c\u00e0i \u0111\u01b0\u1ee3c: " : "\u0110\u00e3 l\u01b0u mod nh\u01b0ng ch\u01b0a c\u00e0i \u0111\u01b0\u1ee3c: ";
                                String errorMsg = GlueModCreatorActivity.errorMessage(buildError);
                                String message = prefix + errorMsg;
                                SnackbarHelper.show(creator, message, 2);
                            }
                            creator.refreshButtons();
                            return;
                        }
                        // Reached only when the id fails the pattern. run rethrows this exception
                        // after setBusy has already run, but before the history record, snackbar
                        // and refreshButtons.
                        throw new IllegalArgumentException("Template id kh\u00f4ng h\u1ee3p l\u1ec7");
                    }
                    return;
                }
                // Reports an operation's outcome. An error shows an error snackbar and, if work
                // continues, a waiting status. No error and no pending work shows a done status,
                // while no error with pending work shows nothing.
                default: {
                    Exception operationError = (Exception) this.activity;
                    Context messageContext = (Context) this.item;
                    String operationLabel = (String) this.payload;
                    boolean stillWorking = this.ffMax;
                    if (operationError != null) {
                        String errorText = "L\u1ed7i " + operationLabel + ": " + operationError.getMessage();
                        SnackbarHelper.show(messageContext, errorText, 2);
                        if (stillWorking) {
                            // The status call is made directly on the main thread; from any other
                            // thread a RestoreTask is posted to SnackbarHelper.mainHandler
                            // instead.
                            if (Looper.myLooper() == Looper.getMainLooper()) {
                                SnackbarHelper.showStatus(messageContext, "Vui l\u00f2ng ch\u1edd", true, 0, false);
                            } else {
                                SnackbarHelper.mainHandler.post(new RestoreTask(messageContext, 6));
                            }
                        }
                    } else if (!stillWorking) {
                        if (Looper.myLooper() == Looper.getMainLooper()) {
                            SnackbarHelper.showStatus(messageContext, "Xong", false, 1, true);
                        } else {
                            SnackbarHelper.mainHandler.post(new RestoreTask(messageContext, 7));
                        }
                    }
                }
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    // Rethrows any throwable unchecked.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site and the cast is erased, so checked
        // exceptions leave run unwrapped and undeclared. The RuntimeException return type lets
        // callers write throw rethrow(...), so the compiler sees that branch end.
        throw (T) thrown;
    }
}
