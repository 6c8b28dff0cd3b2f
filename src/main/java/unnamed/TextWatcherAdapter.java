/*
 * Sends search field edits to the owner's filter once each edit is complete. kind fixes the
 * owner's type, and the owner is cast on every change.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import com.solnolia.skinff.GlueModCreatorActivity;
import com.solnolia.skinff.MainActivity;

/**
 * Search fields. Kind 0: the glue creator's profile search. Kind 1: the main screen's item search.
 */
public final class TextWatcherAdapter implements TextWatcher {
    public final Object owner;
    public final int kind;

    public TextWatcherAdapter(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    /**
     * Only afterTextChanged reacts, so each edit triggers one filter pass.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Kind 0 passes the text itself, with a null Editable treated as empty. Any other kind
        // calls filterItems, which takes no text from here.
        if (kind == 0) {
            ((GlueModCreatorActivity) owner).filterProfiles(s == null ? "" : s.toString());
        } else {
            ((MainActivity) owner).filterItems();
        }
    }
}
