package unnamed;

import android.graphics.Rect;

import java.util.Comparator;

/**
 * Orders nodes by screen position: top, then left, then bottom, then right. The left and right
 * comparisons reverse when rtl is set. Example: tops 10 and 20 give -1 whatever the lefts are.
 */
public final class RectPositionComparator
    implements Comparator
{
    /**
     * These two rects are reused on every compare, so one instance must not sort on two threads at
     * once.
     */
    public final Rect firstBounds = new Rect();
    public final Rect secondBounds = new Rect();
    public final MetaStateTracker layoutHelper;
    public final boolean rtl;

    public RectPositionComparator(MetaStateTracker metastatetracker, boolean flag)
    {
        rtl = flag;
        layoutHelper = metastatetracker;
    }

    public final int compare(Object obj, Object obj1)
    {
        // Both arguments must be AccessibilityNodeWrapper, or the cast throws ClassCastException.
        Object obj2 = (AccessibilityNodeWrapper)obj;
        obj1 = (AccessibilityNodeWrapper)obj1;
        layoutHelper.getClass();
        obj = firstBounds;
        ((AccessibilityNodeWrapper) (obj2)).getBoundsInScreen(((Rect) (obj)));
        obj2 = secondBounds;
        ((AccessibilityNodeWrapper) (obj1)).getBoundsInScreen(((Rect) (obj2)));
        if (((Rect) (obj)).top < ((Rect) (obj2)).top)
        {
            return -1;
        }
        if (((Rect) (obj)).top > ((Rect) (obj2)).top)
        {
            return 1;
        }
        if (((Rect) (obj)).left < ((Rect) (obj2)).left)
        {
            if (rtl)
            {
                return 1;
            } else
            {
                return -1;
            }
        }
        if (((Rect) (obj)).left > ((Rect) (obj2)).left)
        {
            if (rtl)
            {
                return -1;
            } else
            {
                return 1;
            }
        }
        if (((Rect) (obj)).bottom < ((Rect) (obj2)).bottom)
        {
            return -1;
        }
        if (((Rect) (obj)).bottom > ((Rect) (obj2)).bottom)
        {
            return 1;
        }
        if (((Rect) (obj)).right < ((Rect) (obj2)).right)
        {
            if (rtl)
            {
                return 1;
            } else
            {
                return -1;
            }
        }
        if (((Rect) (obj)).right > ((Rect) (obj2)).right)
        {
            if (rtl)
            {
                return -1;
            } else
            {
                return 1;
            }
        } else
        {
            // Identical bounds compare equal.
            return 0;
        }
    }
}
