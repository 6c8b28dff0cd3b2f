/*
 * A static wrapper that asks the framework to dispatch window insets to the view again.
 */
package unnamed;

import android.view.View;

public final class InsetsHelper {
    public static void requestApplyInsets(View view) {
        view.requestApplyInsets();
    }
}
