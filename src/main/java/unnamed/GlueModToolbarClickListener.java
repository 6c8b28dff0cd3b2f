/*
 * Routes a click by the action number fixed at construction, so one listener class serves the
 * whole toolbar. Layer edits run only when the activity is neither busy nor loading and has an
 * editor, and afterwards the activity refreshes its buttons. Navigation, mode switches, the
 * tutorial link, the picker and install return early instead.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.solnolia.skinff.GlueLayerEditorView;
import com.solnolia.skinff.GlueModCreatorActivity;

/**
 * Buttons of the glue creator screen.
 * 0 back, 1 tutorial, 2 home, 3 FF, 4 FF MAX, 5 add image (picker, request 4101), 6 duplicate,
 * 7 delete, 8 undo, 9 redo, 10 create and install.
 */
public final class GlueModToolbarClickListener implements View.OnClickListener {
    /**
     * Request code given to startActivityForResult for the image picker.
     */
    public static final int REQUEST_PICK_IMAGE = 4101;

    public final GlueModCreatorActivity activity;
    public final int action;

    public GlueModToolbarClickListener(GlueModCreatorActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        GlueLayerEditorView editor = activity.editorView;
        // Computed once before the switch, so a single check guards the picker and the four layer
        // edits.
        boolean editable = !activity.busy && !activity.loading && editor != null;
        switch (action) {
            case 0:
            case 2:
                activity.goToMain();
                return;
            case 1: {
                // Reads the config KeyManager last received. A missing or invalid link shows a
                // message instead of launching anything.
                String link = KeyManager.currentConfig().tutorialUrl;
                if (!RemoteConfig.isValidLink(link)) {
                    ToastHelper.show(activity, "Chưa có link hướng dẫn", 0);
                    return;
                }
                try {
                    // The link is trimmed here as well, since the config value is used as stored.
                    // Any launch failure is caught, not only a missing viewer.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link.trim())));
                } catch (Throwable t) {
                    ToastHelper.show(activity, "Không mở được hướng dẫn", 2);
                }
                return;
            }
            case 3:
                activity.setMaxMode(false);
                return;
            case 4:
                activity.setMaxMode(true);
                return;
            case 5:
                if (!editable) return;
                // The 12-layer limit is checked before the picker opens, so a full editor never
                // starts an image pick.
                if (editor.layers.size() >= 12) {
                    ToastHelper.show(activity, "Tối đa 12 lớp ảnh", 2);
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                // CATEGORY_OPENABLE limits the picker to content that can be opened as a stream.
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                try {
                    activity.startActivityForResult(intent, REQUEST_PICK_IMAGE);
                } catch (ActivityNotFoundException e) {
                    ToastHelper.show(activity, "Không mở được trình chọn ảnh", 2);
                }
                return;
            case 6:
                if (editable) editor.duplicateSelected();
                // break rather than return: the layers may have changed, so refreshButtons after
                // the switch must run.
                break;
            case 7:
                if (editable) editor.deleteSelected();
                break;
            case 8:
                if (editable) editor.undo();
                break;
            case 9:
                if (editable) editor.redo();
                break;
            // Any other number, 10 included, starts create-and-install. pendingAction is set
            // before the permission check, so it is already recorded when that check returns false
            // and captureAndInstall is not called.
            default:
                if (activity.busy) return;
                activity.pendingAction = "install";
                if (activity.checkStoragePermission()) {
                    activity.captureAndInstall();
                }
                return;
        }
        activity.refreshButtons();
    }
}
