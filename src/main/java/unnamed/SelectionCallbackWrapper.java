/*
 * Wraps another ActionMode.Callback for a TextView's selection menu and passes all four callbacks
 * straight through, except that onPrepareActionMode first rebuilds the menu's text-processing
 * entries. The rebuild removes every item whose intent has the ACTION_PROCESS_TEXT action. It then
 * queries the PackageManager for activities that take a plain-text ACTION_PROCESS_TEXT intent and
 * keeps those that pass the export and permission check. Each kept activity gets one overflow item
 * with an explicit intent carrying the read-only extra. The old entries are removed on every
 * prepare, so entries never pile up.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.Editable;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Text selection menu callback for Android 8.0/8.1 (API 26-27). It forwards every call to the
 * wrapped callback and, before the menu is shown, rebuilds the "process text" items (other apps
 * that act on the selected text), so that they are offered only by exported activities the app
 * may start and so that they are told whether the text is read-only.
 */
public class SelectionCallbackWrapper implements ActionMode.Callback {
    /**
     * Order value of the first added item: the i-th supported activity gets 100 + i, so the items
     * keep the query's order among themselves.
     */
    private static final int MENU_ITEM_ORDER_PROCESS_TEXT_INTENT_ACTIONS_START = 100;

    /**
     * Receives every call unchanged, and its results are returned as they are.
     */
    public final ActionMode.Callback wrappedCallback;
    /**
     * Supplies the Context for the PackageManager query and the editability state sent as the
     * read-only extra.
     */
    public final TextView textView;

    public SelectionCallbackWrapper(ActionMode.Callback callback, TextView textView) {
        this.wrappedCallback = callback;
        this.textView = textView;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        return wrappedCallback.onCreateActionMode(mode, menu);
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // The rebuild runs before delegating, so the wrapped callback sees the refreshed menu and
        // may still change it.
        recomputeProcessTextMenuItems(menu);
        return wrappedCallback.onPrepareActionMode(mode, menu);
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return wrappedCallback.onActionItemClicked(mode, item);
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        wrappedCallback.onDestroyActionMode(mode);
    }

    private void recomputeProcessTextMenuItems(Menu menu) {
        Context context = textView.getContext();
        PackageManager packageManager = context.getPackageManager();
        // Walks from the end because removeItem shrinks the menu and shifts later indices; walking
        // forward would skip the item after each removed one.
        for (int i = menu.size() - 1; i >= 0; i--) {
            MenuItem item = menu.getItem(i);
            if (item.getIntent() != null && Intent.ACTION_PROCESS_TEXT.equals(item.getIntent().getAction())) {
                menu.removeItem(item.getItemId());
            }
        }
        List<ResolveInfo> supported = getSupportedActivities(context, packageManager);
        for (int i = 0; i < supported.size(); i++) {
            ResolveInfo info = supported.get(i);
            // Group and id are NONE, so these items are told apart only by their intent action,
            // which is how the next rebuild finds and removes them; SHOW_AS_ACTION_NEVER keeps
            // them in the overflow.
            menu.add(Menu.NONE, Menu.NONE, MENU_ITEM_ORDER_PROCESS_TEXT_INTENT_ACTIONS_START + i, info.loadLabel(packageManager))
                    .setIntent(createProcessTextIntentForResolveInfo(info))
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }
    }

    private List<ResolveInfo> getSupportedActivities(Context context, PackageManager packageManager) {
        List<ResolveInfo> supported = new ArrayList<>();
        // Without an Activity context the list stays empty, so the rebuild removes every
        // process-text item and adds none.
        if (!(context instanceof Activity)) return supported;
        List<ResolveInfo> all = packageManager.queryIntentActivities(createProcessTextIntent(), 0);
        for (ResolveInfo info : all) {
            if (isSupportedActivity(info, context)) supported.add(info);
        }
        return supported;
    }

    private boolean isSupportedActivity(ResolveInfo info, Context context) {
        ActivityInfo activity = info.activityInfo;
        // The app's own activities are always kept, even when not exported or guarded by a
        // permission.
        if (context.getPackageName().equals(activity.packageName)) return true;
        if (!activity.exported) return false;
        // An exported activity that declares a permission is kept only if this app holds that
        // permission.
        return activity.permission == null
                || context.checkSelfPermission(activity.permission) == PackageManager.PERMISSION_GRANTED;
    }

    private Intent createProcessTextIntentForResolveInfo(ResolveInfo info) {
        // Each item gets a fresh intent made explicit with setClassName, so tapping it opens that
        // one activity directly.
        return createProcessTextIntent()
                .putExtra(Intent.EXTRA_PROCESS_TEXT_READONLY, !isEditable())
                .setClassName(info.activityInfo.packageName, info.activityInfo.name);
    }

    private boolean isEditable() {
        // Read-only is true unless all three hold: the view acts as a text editor, is enabled, and
        // holds Editable text. For example, a disabled editable field is sent as read-only.
        return textView.onCheckIsTextEditor() && textView.isEnabled() && textView.getText() instanceof Editable;
    }

    private static Intent createProcessTextIntent() {
        // Used both as the query intent and as the base of each item's intent, so query and launch
        // match on action and type.
        return new Intent().setAction(Intent.ACTION_PROCESS_TEXT).setType("text/plain");
    }
}
