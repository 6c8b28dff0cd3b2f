/*
 * Each subclass supplies the three hooks for one icon view, which is fixed for the delegate's
 * whole life. IconTextWatcher feeds afterEditTextChanged.
 */
package unnamed;

import android.text.Editable;
import android.view.View;
import android.widget.EditText;

/**
 * Behaviour of the end icon of a text field: what it does when a field is attached, when the text
 * changes and when the field's focus changes.
 */
public abstract class IconDelegate {
    public final View iconView;

    protected IconDelegate(View iconView) {
        this.iconView = iconView;
    }

    /**
     * The listener the container installs on the field, or null when the icon does not follow focus.
     */
    public abstract View.OnFocusChangeListener getFocusChangeListener();

    public abstract void onEditTextAttached(EditText editText);

    public abstract void afterEditTextChanged(Editable text);
}
