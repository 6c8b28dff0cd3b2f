package unnamed;

import java.util.WeakHashMap;

/**
 * Per-view data kept without holding the views alive.
 */
public final class ViewSupport {
    public static final WeakHashMap viewCache = new WeakHashMap();
}
