package unnamed;

import androidx.fragment.app.Fragment;

/**
 * Kind 0 starts the postponed enter transition. Every other kind calls
 * callStartTransitionListener(false).
 */
public final class FragmentTransitionRunnable implements Runnable {

    public final int kind;
    public final Fragment fragment;

    public FragmentTransitionRunnable(Fragment fragment, int i) {
        this.kind = i;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        switch (this.kind) {

            case 0:
                this.fragment.startPostponedEnterTransition();
                return;
            default:
                this.fragment.callStartTransitionListener(false);
        }
    }
}
