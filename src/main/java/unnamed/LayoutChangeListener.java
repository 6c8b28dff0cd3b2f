package unnamed;

import android.view.View;

import com.google.android.material.carousel.CarouselLayoutManager;
import com.solnolia.skinff.MainActivity;

/**
 * Kind 0 expects a CarouselLayoutManager as target, and any other kind expects a MainActivity. A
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
            case 0:
                CarouselLayoutManager carouselLayoutManager = (CarouselLayoutManager) obj;
                // Only a real bounds change triggers a refresh, and it is posted so it runs after
                // the current layout pass.
                if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                    view.post(new CarouselRefreshTask(carouselLayoutManager, 0));
                    return;
                }
                return;
            default:
                ((MainActivity) obj).applyTitleGradient();
                return;
        }
    }
}
