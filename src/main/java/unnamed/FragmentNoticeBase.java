package unnamed;

import androidx.fragment.app.Fragment;

/**
 * A reported misuse involving a fragment: the message plus the fragment it concerns.
 */
public class FragmentNoticeBase extends RuntimeException {
    public final Fragment fragment;

    public FragmentNoticeBase(Fragment fragment, String message) {
        super(message);
        this.fragment = fragment;
    }

    public Fragment getFragment() {
        return fragment;
    }
}
