/*
 * Builds WindowInsets for a compatibility wrapper. The no-argument constructor starts from a copy
 * of the platform's CONSUMED insets, or from empty insets made through the Rect constructor. The
 * wrapper constructor starts from the wrapper's own insets. replaceSystemInsets and
 * setInsetMargins change the pending values, and buildCompat wraps the result and applies the
 * stored inset types and margins.
 */
package unnamed;

import android.graphics.Rect;
import android.view.WindowInsets;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

public final class WindowInsetsCompatImpl extends WindowInsetsCompatImplBase {

    public static Field consumedField;
    public static Constructor consumedConstructor;

    public static boolean consumedFieldResolved;
    public static boolean consumedConstructorResolved;

    public WindowInsets insets;
    public InsetValues insetMargins;

    public WindowInsetsCompatImpl()
    {
        this.insets = createInsets();
    }

    // Copies the platform's consumed insets, or falls back to empty insets built from a Rect.
    private static WindowInsets createInsets() {
        // The resolved flag makes each reflective lookup run once per process even when it fails,
        // leaving the field or constructor null.
        if (!consumedFieldResolved) {
            try {
                consumedField = WindowInsets.class.getDeclaredField("CONSUMED");
            } catch (ReflectiveOperationException ignored) {}
            consumedFieldResolved = true;
        }
        if (consumedField != null) {
            try {
                WindowInsets result = (WindowInsets) consumedField.get(null);
                if (result != null) {
                    // Returns a new WindowInsets built from the shared constant rather than the
                    // constant itself.
                    return new WindowInsets(result);
                }
            } catch (ReflectiveOperationException ignored) {}
        }
        if (!consumedConstructorResolved) {
            try {
                consumedConstructor = WindowInsets.class.getConstructor(Rect.class);
            } catch (ReflectiveOperationException ignored) {}
            consumedConstructorResolved = true;
        }
        if (consumedConstructor != null) {
            try {
                return (WindowInsets) consumedConstructor.newInstance(new Rect());
            } catch (ReflectiveOperationException ignored) {}
        }
        // Null when both lookups fail; replaceSystemInsets then does nothing, and buildCompat
        // wraps null insets.
        return null;
    }

    public WindowInsetsCompatImpl(WindowInsetsWrapper wrapper)
    {
        super(wrapper);
        this.insets = wrapper.unwrap();
    }

    @Override
    public WindowInsetsWrapper buildCompat() {
        prepareInsetTypes();
        WindowInsetsWrapper result = WindowInsetsWrapper.wrap(null,insets);
        result.impl.applyInsetTypes(insetTypes);
        result.impl.applyInsetMargins(insetMargins);
        return result;
    }

    @Override
    public void setInsetMargins(InsetValues insetMargins) {
        this.insetMargins = insetMargins;
    }

    @Override
    public void replaceSystemInsets(InsetValues systemInsets) {
        // Null insets are left alone. Otherwise the four sides of systemInsets replace the system
        // window insets, and the call returns a new object that is stored back.
        if (insets != null) {
            insets = insets.replaceSystemWindowInsets(systemInsets.left,
                    systemInsets.top,
                    systemInsets.right,
                    systemInsets.bottom);
        }
    }
}
