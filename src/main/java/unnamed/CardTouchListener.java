package unnamed;

import android.view.MotionEvent;
import android.view.View;

/**
 * Press feedback of a card: it shrinks slightly while pressed and springs back on release. The
 * touch is not consumed, so the click still happens.
 */
public final class CardTouchListener implements View.OnTouchListener {

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                view.animate().cancel();
                view.animate().scaleX(0.97f).scaleY(0.97f).setDuration(90L).start();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                view.animate().cancel();
                view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(120L).start();
                break;
            default:
                break;
        }
        return false;
    }
}
