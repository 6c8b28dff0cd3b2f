package unnamed;

import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

/** Drag callback that lets a drawer view be swiped open and closed. */
public final class DrawerDragCallback extends GlueEditorUtils {
  public final int gravity;
  public final DrawerLayout drawer;
  public DragHelper dragHelper;

  public final ActionRunnable closeRunnable;

  @Override
  public void onEdgeTouched(int src, int pointerId) {
    android.view.View edgeChild;
    // Bit 1 of src selects the drawer with gravity 3, otherwise the one with gravity 5. Capture
    // also needs lock mode 0.
    if ((src & 1) == 1) {
      edgeChild = this.drawer.findDrawerWithGravity(3);
    } else {
      edgeChild = this.drawer.findDrawerWithGravity(5);
    }
    if (edgeChild != null && this.drawer.getDrawerLockMode(edgeChild) == 0) {
      this.dragHelper.captureChildView(pointerId, edgeChild);
    }
  }

  @Override
  public void onEdgeDragStarted() {
    // closeRunnable runs 160 ms later on the drawer's thread.
    this.drawer.postDelayed(this.closeRunnable, 160L);
  }

  @Override
  public void onViewCaptured(int pointerId, View capturedChild) {
    ((DrawerParams) capturedChild.getLayoutParams()).peeking = false;
    // Capturing a drawer closes the one on the opposite side; 3 and 5 swap.
    int otherGravity = this.gravity == 3 ? 5 : 3;
    DrawerLayout drawer = this.drawer;
    View otherDrawer = drawer.findDrawerWithGravity(otherGravity);
    if (otherDrawer != null) {
      drawer.closeDrawer(otherDrawer, true);
    }
  }

  @Override
  public void onViewDragStateChanged(int state) {
    View dragged = this.dragHelper.capturedView;
    drawer.updateDrawerState(state, dragged);
  }

  @Override
  public void onViewPositionChanged(View changedView, int l, int top) {
    int childWidth = changedView.getWidth();
    DrawerLayout drawer = this.drawer;
    // The offset is the visible fraction of the drawer. With width 300 and a(3) true, l = -150
    // gives 150/300 = 0.5. Otherwise, with parent width 1080, l = 930 gives 0.5.
    float maxOffset = drawer.a(3, changedView) ? (float) (l + childWidth) : (float) (drawer.getWidth() - l);
    float offset = maxOffset / (float) childWidth;
    drawer.setDrawerViewOffset(changedView, offset);
    // A drawer with offset exactly 0 gets visibility 4; any other offset gets 0.
    int visibility = offset == 0.0F ? 4 : 0;
    changedView.setVisibility(visibility);
    drawer.invalidate();
  }

  @Override
  public void onViewReleased(android.view.View releasedChild, float xvel, float yvel) {
    int d = 0;
    float v;
    v = ((DrawerParams) releasedChild.getLayoutParams()).onScreen;
    int childW = releasedChild.getWidth();
    DrawerLayout drawer = this.drawer;
    if (drawer.a(3, releasedChild)) {
      // The fling direction decides. With no horizontal velocity, a drawer more than half on
      // screen opens; otherwise it settles closed.
      boolean right = xvel > 0.0F || xvel == 0.0F && v > 0.5F;
      if (!right) {
        d = -childW;
      }
    } else {
      int width = drawer.getWidth();
      boolean left = xvel < 0.0F || xvel == 0.0F && v > 0.5F;
      int child = left ? width - childW : width;
      d = child;
    }
    DragHelper dragHelper = this.dragHelper;
    int top = releasedChild.getTop();
    dragHelper.settleCapturedViewAt(d, top);
    drawer.invalidate();
  }

  @Override
  public boolean tryCaptureView(int i, View child) {
    if (!DrawerLayout.isDrawerView(child)) {
      return false;
    }
    return this.drawer.a(gravity, child) && this.drawer.getDrawerLockMode(child) == 0;
  }

  @Override
  public int clampViewPositionHorizontal(int i, View view) {
    DrawerLayout drawerlayout = this.drawer;
    if (drawerlayout.a(3, view)) {
      // Keeps left within [-width, 0] on this side, and within [parentWidth - width, parentWidth]
      // on the other.
      return Math.max(-view.getWidth(), Math.min(i, 0));
    }
    int j = drawerlayout.getWidth();
    return Math.max(j - view.getWidth(), Math.min(i, j));
  }

  @Override
  public int clampViewPositionVertical(int i, View view) {
    // Returning the current top locks dragging to the horizontal axis.
    return view.getTop();
  }

  @Override
  public int getViewHorizontalDragRange(View view) {
    if (DrawerLayout.isDrawerView(view)) {
      return view.getWidth();
    }
    return 0;
  }

  public DrawerDragCallback(DrawerLayout drawerlayout, int i) {
    drawer = drawerlayout;
    closeRunnable = new ActionRunnable(this, 5);
    gravity = i;
  }
}
