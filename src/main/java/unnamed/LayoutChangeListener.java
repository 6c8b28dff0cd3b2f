/*
 * Calls applyTitleGradient on the target MainActivity after every layout change of the view it is
 * attached to. The kind is stored, but every value takes the same branch.
 */
package unnamed;

import android.view.View;

import com.solnolia.skinff.MainActivity;

/**
 * The target is a MainActivity. A
 * mismatched target throws ClassCastException.
 */
public final class LayoutChangeListener implements View.OnLayoutChangeListener {

    public final int kind;
    public final Object target;

    public LayoutChangeListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }


    @Override // android.view.View.OnLayoutChangeListener
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        switch (this.kind) {
            default:
                ((MainActivity) this.target).applyTitleGradient();
                return;
        }
    }
}
