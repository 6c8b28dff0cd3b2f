package unnamed;

import android.view.View;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityManager;

import java.util.WeakHashMap;

/**
 * One listener class serves several owners. kind picks the behavior and fixes the type target is
 * cast to, so a mismatched pair throws ClassCastException on the first callback.
 */
public final class AttachStateChangeHandler implements View.OnAttachStateChangeListener
{
    public final Object target;
    public final int kind;

    public AttachStateChangeHandler(Object obj, int i)
    {
        this.kind = i;
        this.target = obj;
    }

    public final void onViewAttachedToWindow(View view)
    {
        int i = kind;
        Object o = target;
        // Kind 1 acts on attach and detach, kind 2 only on attach, and kind 0 and all other kinds
        // only on detach.
        switch (i)
        {
        case 0:
            break;

        case 1:
            EndIconContainer container = (EndIconContainer)o;
            AccessibilityManager accessibilitymanager = container.accessibilityManager;
            // The touch-exploration listener is registered only when the listener and the manager
            // both exist and the container is attached right now.
            if (container.touchExplorationListener != null && accessibilitymanager != null)
            {
                WeakHashMap cache = ViewSupport.viewCache;
                if (container.isAttachedToWindow())
                {
                    TouchExplorationCallback callback = container.touchExplorationListener;
                    accessibilitymanager.addTouchExplorationStateChangeListener(new TouchExplorationListenerWrapper(callback));
                }
            }
            break;

        case 2:
            View attached = (View)o;
            // It removes itself first, so insets are requested on the first attach only.
            attached.removeOnAttachStateChangeListener(this);
            WeakHashMap viewCache = ViewSupport.viewCache;
            InsetsHelper.requestApplyInsets(attached);
            return;

        default:
            return;
        }
    }

    public final void onViewDetachedFromWindow(View view)
    {
        switch (kind)
        {
        case 0:
            CascadingMenuWindow cascading = (CascadingMenuWindow)target;
            ViewTreeObserver viewtreeobserver = cascading.treeObserver;
            if (viewtreeobserver != null)
            {
                // Removing from a dead observer throws IllegalStateException, so the view's
                // current observer is fetched and used instead.
                if (!viewtreeobserver.isAlive())
                {
                    cascading.treeObserver = view.getViewTreeObserver();
                }
                cascading.treeObserver.removeGlobalOnLayoutListener(cascading.layoutListener);
            }
            // This is one-shot: after cleanup the listener unregisters itself.
            view.removeOnAttachStateChangeListener(this);
            return;

        case 1:
            EndIconContainer container = (EndIconContainer)target;
            TouchExplorationCallback callback = container.touchExplorationListener;
            if (callback != null)
            {
                AccessibilityManager accessibilitymanager1 = container.accessibilityManager;
                if (accessibilitymanager1 != null)
                {
                    accessibilitymanager1.removeTouchExplorationStateChangeListener(new TouchExplorationListenerWrapper(callback));
                }
            }
            return;

        case 2:
            break;

        default:
            StandardMenuWindow standard = (StandardMenuWindow)target;
            ViewTreeObserver observer = standard.treeObserver;
            if (observer != null)
            {
                if (!observer.isAlive())
                {
                    standard.treeObserver = view.getViewTreeObserver();
                }
                standard.treeObserver.removeGlobalOnLayoutListener(standard.layoutListener);
            }
            view.removeOnAttachStateChangeListener(this);
            break;
        }
    }

    private final void ignoreAttach(View view) {}

    private final void ignoreDetach(View view) {}

    private final void ignoreView(View view) {}

}
