package unnamed;

import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * Keeps the layout's own bookkeeping ahead of any listener set on the layout, and forwards to that
 * listener when one is present.
 */
public final class HierarchyChangeForwarder implements android.view.ViewGroup.OnHierarchyChangeListener
{
    public final CoordinatorLayout layout;

    public HierarchyChangeForwarder(CoordinatorLayout coordinatorlayout)
    {
        layout = coordinatorlayout;
    }

    public final void onChildViewAdded(View view, View view1)
    {
        // Additions are only forwarded; no layout update runs here.
        CoordinatorLayout coordinatorlayout = layout;
        ViewGroup.OnHierarchyChangeListener onhierarchychangelistener = coordinatorlayout.mOnHierarchyChangeListener;
        if (onhierarchychangelistener != null)
        {
            onhierarchychangelistener.onChildViewAdded(view, view1);
        }
    }

    public final void onChildViewRemoved(View view, View view1)
    {
        CoordinatorLayout coordinatorlayout = layout;
        // The layout recomputes with argument 2 before the outer listener sees the removal.
        coordinatorlayout.onChildViewsChanged(2);
        ViewGroup.OnHierarchyChangeListener onhierarchychangelistener = coordinatorlayout.mOnHierarchyChangeListener;
        if (onhierarchychangelistener != null)
        {
            onhierarchychangelistener.onChildViewRemoved(view, view1);
        }
    }
}
