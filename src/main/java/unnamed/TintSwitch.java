/*
 * Subclass of ToggleWidget with the two constructors needed for creation from code and from XML;
 * it adds no behaviour.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The boost screen's switch, declared in dialog_performance_tool; its track and thumb tints are
 * set from the theme in code.
 */
public class TintSwitch extends ToggleWidget {
    public TintSwitch(Context context) {
        super(context);
    }

    public TintSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
