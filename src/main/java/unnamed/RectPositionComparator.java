/*
 * Orders accessibility nodes by their on-screen bounds: top edge ascending, then left edge, then
 * bottom edge ascending, then right edge, returning 0 only when all four match. The left and right
 * comparisons run ascending normally and descending when rtl is set.
 */
package unnamed;

import android.graphics.Rect;

import java.util.Comparator;

public final class RectPositionComparator
    implements Comparator
{
    /**
     * Scratch rectangles reused by every compare call, so one instance must not serve two sorts
     * running at the same time.
     */
    public final Rect firstBounds = new Rect();
    public final Rect secondBounds = new Rect();
    public final MetaStateTracker layoutHelper;
    public final boolean rtl;

    public RectPositionComparator(MetaStateTracker layoutHelper, boolean rtl)
    {
        this.rtl = rtl;
        this.layoutHelper = layoutHelper;
    }

    public final int compare(Object first, Object second)
    {
        AccessibilityNodeWrapper firstNode = (AccessibilityNodeWrapper) first;
        AccessibilityNodeWrapper secondNode = (AccessibilityNodeWrapper) second;
        layoutHelper.getClass();
        Rect a = firstBounds;
        firstNode.getBoundsInScreen(a);
        Rect b = secondBounds;
        secondNode.getBoundsInScreen(b);
        if (a.top < b.top)
        {
            return -1;
        }
        if (a.top > b.top)
        {
            return 1;
        }
        // Example: both tops are 10, a.left is 5 and b.left is 20. This returns -1 without rtl,
        // putting a first, and 1 with rtl, putting b first.
        if (a.left < b.left)
        {
            if (rtl)
            {
                return 1;
            } else
            {
                return -1;
            }
        }
        if (a.left > b.left)
        {
            if (rtl)
            {
                return -1;
            } else
            {
                return 1;
            }
        }
        if (a.bottom < b.bottom)
        {
            return -1;
        }
        if (a.bottom > b.bottom)
        {
            return 1;
        }
        if (a.right < b.right)
        {
            if (rtl)
            {
                return 1;
            } else
            {
                return -1;
            }
        }
        if (a.right > b.right)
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
            return 0;
        }
    }
}
