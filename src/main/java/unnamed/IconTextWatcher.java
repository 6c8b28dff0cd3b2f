/*
 * A TextWatcher that passes only the final state of each edit on to the container's delegate.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Passes the field's finished text changes to the container's current icon delegate.
 */
public final class IconTextWatcher implements TextWatcher {
    public final EndIconContainer container;

    public IconTextWatcher(EndIconContainer container) {
        this.container = container;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Only the text after the change matters to the icon.
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only the text after the change matters to the icon.
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The delegate is looked up on every change rather than stored, so a delegate swapped in
        // the container takes effect at the next edit without registering this watcher again.
        container.getIconDelegate().afterEditTextChanged(s);
    }
}
