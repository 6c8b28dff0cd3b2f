package unnamed;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * A single Runnable for two deferred calls, chosen by kind. Kind 0 applies the typeface and style
 * to a TextView. Kind 1 moves the behavior to the given state (style holds the state).
 */
public final class DelayedAction implements Runnable {

    public final int kind;
    public final Object target;
    public final View view;
    public final int style;

    public DelayedAction(TextView textView, Typeface typeface, int style) {
        this.kind=0;
        this.view=textView;
        this.target=typeface;
        this.style=style;
    }

    public DelayedAction(BottomSheetBehavior bottomSheetBehavior, View view, int state) {
        this.kind=1;
        this.target=bottomSheetBehavior;
        this.view=view;
        this.style=state;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ((TextView) this.view).setTypeface((Typeface) this.target, this.style);
                return;
            // Every kind other than 0 takes this branch.
            default:
                ((BottomSheetBehavior) this.target).setState(this.style);
                return;
        }
    }
}
