package unnamed;

import android.view.View;

/**
 * Clear-text end icon. Only its icon view is used, by FadeScaleUpdateListener.
 */
public abstract class ClearIconDelegate extends IconDelegate {

    public ClearIconDelegate(View iconView) {
        super(iconView);
    }
}
