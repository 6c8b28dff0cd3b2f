package unnamed;

import android.view.View;

/**
 * Clear-text end icon.
 */
public abstract class ClearIconDelegate extends IconDelegate {

    public ClearIconDelegate(View iconView) {
        super(iconView);
    }
}
