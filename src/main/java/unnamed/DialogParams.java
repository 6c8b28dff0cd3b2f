package unnamed;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ListAdapter;

/**
 * What a DialogBuilder puts into its dialog besides the view: title or custom title, icon, a list
 * with its click listener, and a key listener.
 */
public final class DialogParams {
    public final ContextWrapper context;
    public ListAdapter adapter;
    public DialogInterface.OnClickListener onClickListener;
    public View customTitleView;
    public Drawable icon;
    public CharSequence title;
    public DialogInterface.OnKeyListener onKeyListener;

    public DialogParams(Context context) {
        this.context = context instanceof ContextWrapper ? (ContextWrapper) context : new ContextWrapper(context);
    }
}
