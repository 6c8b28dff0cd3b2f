/*
 * Holds a process-wide map from each view to its insets listener, filled by
 * ViewInsetsCompat.setInsetsListener.
 */
package unnamed;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * The insets listener set on each view through ViewInsetsCompat. Keys and values are weak, so a
 * closed screen is not kept alive by this map.
 */
public final class ViewCompatCache {
    /**
     * WeakHashMap is not synchronized by itself; writers lock on this map.
     */
    public static final WeakHashMap<View, WeakReference<OnApplyWindowInsetsListener>> cache = new WeakHashMap<>();
}
