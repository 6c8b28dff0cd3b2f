/*
 * SwitchCompat subclass that only forwards the code and XML constructors; TintSwitch extends it.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

/**
 * The on/off switch of the boost screen.
 */
public class ToggleWidget extends SwitchCompat {
    public ToggleWidget(Context context) {
        super(context);
    }

    public ToggleWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
