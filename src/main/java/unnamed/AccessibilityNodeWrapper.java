/*
 * Holds a platform accessibility node and forwards the screen-bounds query to it. nodeInfo must be
 * set before the query is made.
 */
package unnamed;

import android.graphics.Rect;
import android.view.accessibility.AccessibilityNodeInfo;

/**
 * Wraps a platform accessibility node.
 */
public class AccessibilityNodeWrapper {
    public AccessibilityNodeInfo nodeInfo;

    public void getBoundsInScreen(Rect outBounds) {
        nodeInfo.getBoundsInScreen(outBounds);
    }
}
