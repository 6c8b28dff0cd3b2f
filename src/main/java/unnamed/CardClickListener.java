/*
 * A single click listener whose kind selects one of four actions, with owner and arg cast to the
 * types that kind expects. A mismatched owner or arg throws ClassCastException on click. Kind 0
 * hands a catalog item to the detail screen and waits for its result. Kind 1 opens a tutorial
 * link. Kind 2 changes the selected glue profile and refreshes that screen. Any other kind
 * dismisses a dialog and switches tabs.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.solnolia.skinff.CardDetailActivity;
import com.solnolia.skinff.GlueModCreatorActivity;
import com.solnolia.skinff.MainActivity;

/**
 * Click actions, picked by kind:
 * 0: a catalog card (owner ItemCardAdapter, arg ModItem) opens the detail screen for request 2001;
 *    the item waits in MainActivity.pendingItem until the screen answers.
 * 1: the detail screen's video button (owner CardDetailActivity, arg the link) opens the video.
 * 2: a glue profile button (owner GlueModCreatorActivity, arg GlueProfile) selects the profile.
 * 3: "Proceed" of the toy warning (owner MainActivity, arg the dialog) opens the toy tab.
 */
public final class CardClickListener implements View.OnClickListener {
    public final Object owner;
    public final int kind;
    public final Object arg;

    public CardClickListener(Object owner, int kind, Object arg) {
        this.owner = owner;
        this.kind = kind;
        this.arg = arg;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0: {
                // The activity is reached through the adapter's listener, so the adapter must have
                // one before cards are clicked.
                MainActivity activity = ((ItemCardAdapter) owner).listener.activity;
                ModItem item = (ModItem) arg;
                // A finishing activity or a missing item starts nothing and leaves pendingItem
                // unchanged.
                if (activity.isFinishing() || item == null) {
                    return;
                }
                // Stored before launching, so the item is still there when the result for request
                // 2001 comes back.
                activity.pendingItem = item;
                Intent intent = new Intent(activity, CardDetailActivity.class);
                intent.putExtra("extra_title", item.title);
                intent.putExtra("extra_desc", item.subtitle);
                intent.putExtra("extra_detail", item.description);
                intent.putExtra("extra_image", item.imageUrl);
                intent.putExtra("extra_video", item.videoUrl);
                // The two variant flags go along with the text and media extras.
                intent.putExtra("extra_has_ff", item.hasFf);
                intent.putExtra("extra_has_max", item.hasMax);
                activity.startActivityForResult(intent, 2001);
                return;
            }
            case 1: {
                CardDetailActivity activity = (CardDetailActivity) owner;
                String link = (String) arg;
                // An invalid link shows a toast and does not try to launch.
                if (!RemoteConfig.isValidLink(link)) {
                    ToastHelper.show(activity, "Chưa có video hướng dẫn", 0);
                    return;
                }
                try {
                    // The link is trimmed before parsing, so surrounding spaces do not end up in
                    // the URI.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link.trim())));
                } catch (Throwable t) {
                    // Shown when no app can open the link or the launch throws.
                    ToastHelper.show(activity, "Không mở được video", 2);
                }
                return;
            }
            case 2: {
                GlueModCreatorActivity activity = (GlueModCreatorActivity) owner;
                // Ignored while a job runs or the screen cannot update, so the selection cannot
                // change mid-job.
                if (activity.busy || !activity.canUpdateUi()) {
                    return;
                }
                activity.selectedProfile = (GlueProfile) arg;
                // Re-filters with the current search text, or "" when there is no field or no
                // text, so the list keeps the user's filter.
                activity.filterProfiles(activity.searchField == null || activity.searchField.getText() == null
                        ? "" : activity.searchField.getText().toString());
                // The preview is requested after the selection changes, and the buttons are
                // refreshed last.
                activity.requestPreview();
                activity.refreshButtons();
                return;
            }
            // Kind 3 and any other unknown kind take this branch.
            default: {
                MainActivity activity = (MainActivity) owner;
                ((AppDialog) arg).dismiss();
                activity.selectTab("toy");
                return;
            }
        }
    }
}
