/*
 * An unchecked exception whose message is the given text.
 */
package unnamed;

import androidx.fragment.app.Fragment;

/**
 * A reported misuse involving a fragment.
 */
public class FragmentNoticeBase extends RuntimeException {
    public FragmentNoticeBase(Fragment fragment, String message) {
        super(message);
    }
}
