package unnamed;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Holds the end icon of a text field: the delegate that drives it, the watcher added to the field,
 * and the touch-exploration listener registered while the container is attached.
 */
public class EndIconContainer extends LinearLayout {
    public final AccessibilityManager accessibilityManager;
    public final IconTextWatcher textWatcher;
    public TouchExplorationCallback touchExplorationListener;
    public EditText editText;
    public IconDelegate iconDelegate;

    public EndIconContainer(Context context, IconDelegate iconDelegate) {
        super(context);
        this.accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        this.iconDelegate = iconDelegate;
        this.textWatcher = new IconTextWatcher(this);
        addOnAttachStateChangeListener(new AttachStateChangeHandler(this, 1));
    }

    public IconDelegate getIconDelegate() {
        return iconDelegate;
    }

    /**
     * Installs the delegate's focus listener on the current field, when both exist.
     */
    public void applyIconDelegate(IconDelegate delegate) {
        if (editText != null && delegate.getFocusChangeListener() != null) {
            editText.setOnFocusChangeListener(delegate.getFocusChangeListener());
        }
    }
}
