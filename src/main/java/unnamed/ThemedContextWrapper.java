/*
 * An abstract ContextWrapper with a null base context, plus a helper that reads a context's
 * resources a second time when they are not WrappedResources.
 */
package unnamed;

import android.content.Context;
import android.content.ContextWrapper;

public abstract class ThemedContextWrapper extends ContextWrapper
{
    public static final Object placeholder;

    public static void ensureThemedResources(final Context context) {
        if (!(context.getResources() instanceof WrappedResources)) {
            context.getResources();
        }
    }

    protected ThemedContextWrapper() {
        super(null);
    }

    static {
        placeholder = null;
    }
}
