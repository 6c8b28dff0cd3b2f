package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.view.ContextThemeWrapper;

/**
 * Builds an AppDialog in the app's alert-dialog theme. Most screens set their own view on the
 * result; params carries an optional title or custom title, icon, item list and key listener,
 * which create() puts into the dialog.
 */
public final class DialogBuilder {
    public final DialogParams params;
    public final int themeResId;

    public DialogBuilder(Context context) {
        TypedValue value = new TypedValue();
        int theme = 0;
        if (context.getTheme().resolveAttribute(androidx.appcompat.R.attr.alertDialogTheme, value, true)) {
            theme = value.resourceId;
        }
        this.themeResId = theme;
        this.params = new DialogParams(theme != 0 ? new ContextThemeWrapper(context, theme) : context);
    }

    public AppDialog create() {
        final AppDialog dialog = new AppDialog(params.context, themeResId);
        if (params.customTitleView != null) {
            dialog.setCustomTitle(params.customTitleView);
        } else {
            if (params.title != null) {
                dialog.setTitle(params.title);
            }
            if (params.icon != null) {
                dialog.setIcon(params.icon);
            }
        }
        if (params.adapter != null) {
            ListView list = new ListView(params.context);
            list.setAdapter(params.adapter);
            final DialogInterface.OnClickListener listener = params.onClickListener;
            // As in an alert list: a tap reports the position, then closes the dialog.
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (listener != null) {
                        listener.onClick(dialog, position);
                    }
                    dialog.dismiss();
                }
            });
            dialog.setView(list);
        }
        if (params.onKeyListener != null) {
            dialog.setOnKeyListener(params.onKeyListener);
        }
        return dialog;
    }
}
