package unnamed;

import androidx.fragment.app.Fragment;

/**
 * Only forwards the fragment and message to FragmentEventBase and adds nothing.
 */
public final class FragmentAttachmentAlt extends FragmentEventBase {
    public FragmentAttachmentAlt(Fragment fragment, String message) {
        super(fragment, message);
    }
}
