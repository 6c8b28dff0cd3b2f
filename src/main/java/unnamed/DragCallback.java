package unnamed;

import android.view.View;

/** Callbacks of a view-drag helper (capture, clamp, release, edge and fling events). */
public interface DragCallback {
    int clampViewPositionVertical(int top, View child);

    int clampViewPositionHorizontal(int left, View child);

    int getViewVerticalDragRange();

    void onViewPositionChanged(View changedView, int left, int top);

    void onViewDragStateChanged(int state);

    void onEdgeDragStarted(int edgeFlags, int pointerId);

    int getViewHorizontalDragRange(View child);

    void onEdgeTouched();

    void onViewCaptured(int activePointerId, View capturedChild);

    void onFling(ViewState view, float velocityX, float velocityY);

    void onViewReleased(View releasedChild, float xvel, float yvel);

    boolean tryCaptureView(int pointerId, View child);
}
