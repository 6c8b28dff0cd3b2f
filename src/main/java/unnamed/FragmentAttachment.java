package unnamed;

import androidx.fragment.app.Fragment;

/**
 * Only forwards the fragment and string to FragmentNoticeBase and adds nothing.
 */
public final class FragmentAttachment extends FragmentNoticeBase {
    public FragmentAttachment(Fragment fragment, String str) {
        super(fragment, str);
    }
}
