package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.solnolia.skinff.CardDetailActivity;

/**
 * Buttons of the detail screen. Kind 0 (the app title) goes back to the list. Kind 1 (FF) and
 * kind 2 (FF MAX) return RESULT_OK to the main screen with "extra_is_max", which installs the item.
 */
public final class DetailClickListener implements View.OnClickListener {
    public final CardDetailActivity activity;
    public final int kind;

    public DetailClickListener(CardDetailActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        if (activity.isFinishing()) {
            return;
        }
        if (kind == 0) {
            activity.finish();
            return;
        }
        activity.setResult(Activity.RESULT_OK, new Intent().putExtra("extra_is_max", kind == 2));
        activity.finish();
    }
}
