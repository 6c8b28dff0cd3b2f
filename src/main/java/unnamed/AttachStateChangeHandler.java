/*
 * Routes a view's attach and detach events to one of several owners, chosen by kind at
 * construction; target is cast to that owner's type. Kind 0 and the default branch (any kind other
 * than 0, 1 or 2) act only on detach: they remove the owner's global layout listener, then remove
 * this handler from the view. Kind 1 registers the owner's touch-exploration listener with the
 * accessibility manager on attach and unregisters it on detach. Kind 2 acts once, on the first
 * attach.
 */
package unnamed;

import android.view.View;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityManager;

public final class AttachStateChangeHandler implements View.OnAttachStateChangeListener
{
    /**
     * The type to cast to depends on kind: CascadingMenuWindow for 0, EndIconContainer for 1, View
     * for 2, and StandardMenuWindow for any other value.
     */
    public final Object target;
    public final int kind;

    public AttachStateChangeHandler(Object target, int kind)
    {
        this.kind = kind;
        this.target = target;
    }

    public final void onViewAttachedToWindow(View view)
    {
        switch (kind)
        {
        case 0:
            break;

        case 1:
            EndIconContainer container = (EndIconContainer)target;
            AccessibilityManager accessibilityManager = container.accessibilityManager;
            if (container.touchExplorationListener != null && accessibilityManager != null)
            {
                // Registers only when the container itself is attached to a window, not merely the
                // view that fired the event.
                if (container.isAttachedToWindow())
                {
                    TouchExplorationCallback callback = container.touchExplorationListener;
                    accessibilityManager.addTouchExplorationStateChangeListener(new TouchExplorationListenerWrapper(callback));
                }
            }
            break;

        case 2:
            View attached = (View)target;
            // Removing this handler before requesting insets makes the request a one-time step, so
            // later attaches of the same view do nothing.
            attached.removeOnAttachStateChangeListener(this);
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
            ViewTreeObserver treeObserver = cascading.treeObserver;
            if (treeObserver != null)
            {
                // Calls on a dead ViewTreeObserver throw IllegalStateException. The view's current
                // observer therefore replaces the stored one before the layout listener is
                // removed.
                if (!treeObserver.isAlive())
                {
                    cascading.treeObserver = view.getViewTreeObserver();
                }
                cascading.treeObserver.removeGlobalOnLayoutListener(cascading.layoutListener);
            }
            view.removeOnAttachStateChangeListener(this);
            return;

        case 1:
            EndIconContainer container = (EndIconContainer)target;
            TouchExplorationCallback callback = container.touchExplorationListener;
            if (callback != null)
            {
                AccessibilityManager accessibilityManager = container.accessibilityManager;
                if (accessibilityManager != null)
                {
                    accessibilityManager.removeTouchExplorationStateChangeListener(new TouchExplorationListenerWrapper(callback));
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

}
