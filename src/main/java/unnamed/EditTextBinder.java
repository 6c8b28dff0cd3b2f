/*
 * Moves an EndIconContainer's text watcher and icon delegate from its current EditText to the one
 * the TextInputLayout now holds, and does nothing if that EditText is already bound.
 */
package unnamed;

import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

public final class EditTextBinder
{
    public final EndIconContainer owner;

    public EditTextBinder(EndIconContainer container)
    {
        owner = container;
    }

    public final void bindEditText(TextInputLayout textInputLayout)
    {
        EndIconContainer container = owner;
        IconTextWatcher watcher = container.textWatcher;
        if (container.editText == textInputLayout.getEditText())
        {
            return;
        }
        TextView current = container.editText;
        if (current != null)
        {
            current.removeTextChangedListener(watcher);
            // The focus listener is cleared only when it is the delegate's own, so a listener set
            // by other code stays on the old field.
            if (container.editText.getOnFocusChangeListener() == container.getIconDelegate().getFocusChangeListener())
            {
                container.editText.setOnFocusChangeListener(null);
            }
        }
        EditText editText = textInputLayout.getEditText();
        container.editText = editText;
        if (editText != null)
        {
            editText.addTextChangedListener(watcher);
        }
        // The delegate is notified even when the new EditText is null.
        container.getIconDelegate().onEditTextAttached(container.editText);
        container.applyIconDelegate(container.getIconDelegate());
    }
}
