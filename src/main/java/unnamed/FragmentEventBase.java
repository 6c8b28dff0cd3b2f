/*
 * An unchecked exception type that differs from its parent only by class, so handlers can catch it
 * separately.
 */
package unnamed;

import androidx.fragment.app.Fragment;

/**
 * A kind of FragmentNoticeBase for events in a fragment's life; it adds nothing.
 */
public class FragmentEventBase extends FragmentNoticeBase {
    public FragmentEventBase(Fragment fragment, String message) {
        super(fragment, message);
    }
}
