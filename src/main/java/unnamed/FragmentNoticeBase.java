package unnamed;

import androidx.fragment.app.Fragment;

/**
 * A reported misuse involving a fragment; only the message is kept.
 */
public class FragmentNoticeBase extends RuntimeException {
    public FragmentNoticeBase(Fragment fragment, String message) {
        super(message);
    }
}
