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

    public LayoutChangeListener(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }


    @Override // android.view.View.OnLayoutChangeListener
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int kind = this.kind;
        Object obj = this.target;
        switch (kind) {
            default:
                ((MainActivity) obj).applyTitleGradient();
                return;
        }
    }
}
