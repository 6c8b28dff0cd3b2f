package unnamed;

import android.graphics.Rect;
import android.view.accessibility.AccessibilityNodeInfo;

/**
 * Wraps a platform accessibility node.
 */
public class AccessibilityNodeWrapper {
    public final AccessibilityNodeInfo nodeInfo;

    public AccessibilityNodeWrapper(AccessibilityNodeInfo nodeInfo) {
        this.nodeInfo = nodeInfo;
    }

    public void getBoundsInScreen(Rect outBounds) {
        nodeInfo.getBoundsInScreen(outBounds);
    }
}
