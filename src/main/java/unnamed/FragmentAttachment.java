package unnamed;

import androidx.fragment.app.Fragment;

/**
 * Only forwards the fragment and message to FragmentNoticeBase and adds nothing.
 */
public final class FragmentAttachment extends FragmentNoticeBase {
    public FragmentAttachment(Fragment fragment, String message) {
        super(fragment, message);
    }
}
