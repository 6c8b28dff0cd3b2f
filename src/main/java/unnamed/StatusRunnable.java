/*
 * Dispatches posted work by kind to one of five jobs that span the glue mod creator and the main
 * catalog screen. Target and payload are untyped and cast per kind, so a caller must pair them as
 * the class comment lists. Creator jobs first check canUpdateUi, and main-screen jobs check
 * isFinishing and isDestroyed, so work that arrives after the screen closes does nothing. Only the
 * image job switches threads itself: it does the file work on the thread it runs on and posts the
 * UI part to the activity's mainHandler.
 */
package unnamed;

import android.graphics.Bitmap;
import android.net.Uri;

import com.solnolia.skinff.GlueModCreatorActivity;
import com.solnolia.skinff.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Work picked by kind; target and payload depend on it:
 * 2: (GlueModCreatorActivity, Uri) on the I/O thread: decode the picked image, save it as an
 *    editor layer and add it to the editor on the UI thread.
 * 3: (GlueModCreatorActivity, String) on the UI thread: show the step text in the busy label.
 * 4: (GlueModCreatorActivity, root View) on the UI thread after the first frame: the initial load
 *    of the profiles and the saved-mod list.
 * 5: (MainActivity, ArrayList of ModItem) on the UI thread: the loaded catalog replaces the items
 *    (MainActivityTask 16 then renders them).
 * 6: (MainActivity, Exception) on the UI thread: the catalog could not be loaded.
 */
public final class StatusRunnable implements Runnable {
    public final Object target;
    public final int kind;
    public final Object payload;

    public StatusRunnable(Object target, int kind, Object payload) {
        this.target = target;
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public void run() {
        // Any kind other than 2 to 5 falls to the default branch and is handled as a catalog load
        // error.
        switch (kind) {
            case 2:
                addImageLayer((GlueModCreatorActivity) target, (Uri) payload);
                return;
            case 3: {
                GlueModCreatorActivity activity = (GlueModCreatorActivity) target;
                if (activity.canUpdateUi()) {
                    activity.setBusy((String) payload, true);
                }
                return;
            }
            case 4:
                initialLoad((GlueModCreatorActivity) target);
                return;
            case 5: {
                MainActivity activity = (MainActivity) target;
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                // The old list is cleared before the new items are added, so a reload replaces the
                // items instead of appending to them. Rendering happens elsewhere.
                activity.allItems.clear();
                activity.allItems.addAll((ArrayList<ModItem>) payload);
                return;
            }
            default: {
                MainActivity activity = (MainActivity) target;
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                Exception e = (Exception) payload;
                // A null exception or a null message gives an empty text, which selects the short
                // message with no colon.
                String message = e == null || e.getMessage() == null ? "" : e.getMessage();
                SnackbarHelper.show(activity, message.isEmpty()
                        ? "Không tải được danh sách mod" : "Không tải được danh sách mod: " + message, 2);
                return;
            }
        }
    }

    private static void addImageLayer(final GlueModCreatorActivity activity, Uri uri) {
        // Declared outside the try so the catch can recycle a bitmap that was decoded before a
        // later step failed. It is still null if decoding itself threw.
        Bitmap bitmap = null;
        try {
            bitmap = StorageInstaller.loadBitmap(activity, uri);
            // The id is drawn before saving, so the saved layer and the editor layer share it.
            final long sourceId = GlueModCreatorActivity.nextNonZeroId();
            GlueEditorUtils.saveEditorLayer(activity, sourceId, bitmap);
            final Bitmap layerBitmap = bitmap;
            activity.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // If the creator closed in the meantime, the bitmap is recycled here because
                    // nothing else will take it.
                    if (!activity.canUpdateUi()) {
                        GlueModCreatorActivity.recycleBitmap(layerBitmap);
                        return;
                    }
                    activity.setBusy("", false);
                    // When addLayer returns false, the bitmap is recycled and the user is told. On
                    // success the bitmap is not recycled here.
                    if (!activity.editorView.addLayer(layerBitmap, sourceId)) {
                        GlueModCreatorActivity.recycleBitmap(layerBitmap);
                        ToastHelper.show(activity, "Không thêm được ảnh (tối đa 12 lớp)", 2);
                    }
                }
            });
        } catch (Exception e) {
            GlueModCreatorActivity.recycleBitmap(bitmap);
            // The message is built on this thread, so the posted runnable only needs the string.
            final String message = GlueModCreatorActivity.errorMessage(e);
            activity.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!activity.canUpdateUi()) {
                        return;
                    }
                    activity.setBusy("", false);
                    ToastHelper.show(activity, "Không thêm được ảnh: " + message, 2);
                }
            });
        }
    }

    private static void initialLoad(GlueModCreatorActivity activity) {
        if (!activity.canUpdateUi()) {
            return;
        }
        try {
            // A failed load shows a toast, but the steps below still run and profiles keeps its
            // previous value.
            activity.profiles = (List<GlueProfile>) GlueProfile.load(activity);
        } catch (Exception e) {
            ToastHelper.show(activity, "Không tải được danh sách mẫu: " + GlueModCreatorActivity.errorMessage(e), 2);
        }
        // loading is cleared first. Then the selection, the filter for the current search text,
        // the buttons or busy label, the preview and the saved-mod list are refreshed in that
        // order, even when the profile load failed.
        activity.loading = false;
        activity.updateSelectedProfile();
        activity.filterProfiles(activity.searchField.getText() == null ? "" : activity.searchField.getText().toString());
        // If another job holds the busy state, only the buttons are refreshed so its label stays;
        // otherwise the busy label is cleared.
        if (activity.busy) {
            activity.refreshButtons();
        } else {
            activity.setBusy("", false);
        }
        activity.requestPreview();
        activity.loadManagerList();
    }
}
