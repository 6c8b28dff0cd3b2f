/*
 * Implements atomic deletion of replacement spans, such as emoji or image spans, in an editable
 * text. It handles only a plain Delete or Backspace with a collapsed cursor, and removes the whole
 * span the cursor touches or sits inside. When it returns false, the key falls through to normal
 * handling.
 */
package unnamed;

import android.text.Editable;
import android.text.Selection;
import android.text.style.ReplacementSpan;
import android.view.KeyEvent;

public final class AttributeHolder {
    /**
     * Deletes a replaced run of text (an emoji or image span) as a whole when the cursor touches it
     * in the delete direction, and returns true. Returns false, changing nothing, when a modifier key
     * is held, when text is selected, or when no such span is next to the cursor.
     */
    public static boolean handleDeleteKey(Editable editable, KeyEvent keyEvent, boolean forwardDelete) {
        // With a modifier held, the key is left to its usual meaning.
        if (!KeyEvent.metaStateHasNoModifiers(keyEvent.getMetaState())) {
            return false;
        }
        int start = Selection.getSelectionStart(editable);
        int end = Selection.getSelectionEnd(editable);
        // -1 means the text has no cursor. A real selection is left for the normal delete, which
        // removes the selected range.
        if (start == -1 || end == -1 || start != end) {
            return false;
        }
        // Querying the empty range at the cursor also returns spans that start or end exactly
        // there.
        ReplacementSpan[] spans = editable.getSpans(start, end, ReplacementSpan.class);
        if (spans != null) {
            for (ReplacementSpan span : spans) {
                int spanStart = editable.getSpanStart(span);
                int spanEnd = editable.getSpanEnd(span);
                // Example with a span over 5..7: Backspace with the cursor at 7 deletes 5..7,
                // Delete with the cursor at 5 deletes 5..7, and the cursor at 6 deletes 5..7 in
                // either direction.
                if ((forwardDelete && spanStart == start) || (!forwardDelete && spanEnd == start)
                        || (start > spanStart && start < spanEnd)) {
                    editable.delete(spanStart, spanEnd);
                    // Only the first matching span is removed per key press.
                    return true;
                }
            }
        }
        return false;
    }
}
