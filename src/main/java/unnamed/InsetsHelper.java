package unnamed;

import android.view.View;

public final class InsetsHelper {
    /**
     * Asks the framework to dispatch window insets to the view again.
     */
    public static void requestApplyInsets(View view) {
        view.requestApplyInsets();
    }
}
