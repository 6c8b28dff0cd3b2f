package unnamed;

import androidx.fragment.app.Fragment;

/**
 * Only forwards the fragment and string to FragmentEventBase and adds nothing.
 */
public final class FragmentAttachmentAlt extends FragmentEventBase {
    public FragmentAttachmentAlt(Fragment fragment, String str) {
        super(fragment, str);
    }
}
