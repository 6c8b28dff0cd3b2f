/*
 * Caps a dialog's content height so the dialog fits both the display and the anchor view's visible
 * window area. run picks a height limit from the display and the visible frame. applyContentHeight
 * subtracts the height that each ancestor adds around contentView and writes the capped height
 * into its layout params. The window is then sized to the given width and wraps its content. Every
 * height comes from measured sizes, so the result depends on a measure pass having run first.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;

public final class DialogResizer implements Runnable {
    public final AppDialog dialog;
    public final View anchorView;
    public final Context context;
    public final View contentView;
    /**
     * Passed unchanged to setLayout as the window width.
     */
    public final int width;

    public DialogResizer(AppDialog dialog, View anchorView, Context context, View contentView, int width) {
        this.dialog = dialog;
        this.anchorView = anchorView;
        this.context = context;
        this.contentView = contentView;
        this.width = width;
    }

    @Override
    public final void run() {
        Window window = this.dialog.getWindow();
        if (window == null) {
            return;
        } else {
            // Start at 88% of the display height: a display 2000 px tall gives 1760.
            int maxHeight = Math.round(this.context.getResources().getDisplayMetrics().heightPixels * 0.88F);
            Rect visibleFrame = new Rect();
            this.anchorView.getWindowVisibleDisplayFrame(visibleFrame);
            // When the frame is empty, only the 88% cap applies.
            if (!visibleFrame.isEmpty()) {
                int margin = Math.round(12.0F * this.context.getResources().getDisplayMetrics().density);
                // Leave a 12dp margin above and below. With an 1800 px frame at density 3 the
                // limit is min(1760, 1800 - 72) = 1728, and max(1, ...) keeps it positive when the
                // frame is tiny.
                maxHeight = Math.min(maxHeight, Math.max(1, visibleFrame.height() - 2 * margin));
            }

            this.applyContentHeight(maxHeight);
            // The window height follows the capped content.
            window.setLayout(this.width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private final void applyContentHeight(int targetHeight) {
        int maxHeight = Math.max(1, targetHeight);
        View cappedView = this.contentView;
        if (cappedView == null) {
            return;
        }

        int chromeHeight = 0;
        int contentHeight;
        // With exactly one child, use that child's height plus padding rather than the container's
        // own measured height, which an earlier cap may already have shrunk.
        if (cappedView instanceof ViewGroup && ((ViewGroup) cappedView).getChildCount() == 1) {
            View child = ((ViewGroup) cappedView).getChildAt(0);
            contentHeight = child.getMeasuredHeight() + cappedView.getPaddingTop() + cappedView.getPaddingBottom();
        } else {
            contentHeight = Math.max(cappedView.getMeasuredHeight(), 1);
        }

        View innerView = cappedView;

        // Sum the extra height added by each ancestor up to the anchor view
        ViewParent parent;
        // Walk up until the anchor or a non-View parent, adding how much taller each ancestor is
        // than the view below it.
        for (parent = innerView.getParent(); parent instanceof View; parent = innerView.getParent()) {
            View parentView = (View) parent;
            if (parent == this.anchorView) {
                break;
            }

            int chrome = parentView.getMeasuredHeight() - innerView.getMeasuredHeight();
            chromeHeight += Math.max(0, chrome);
            innerView = parentView;
        }

        cappedView = this.contentView;
        // For example, content 2000, limit 1728 and chrome 200 give min(2000, 1528) = 1528.
        int cappedHeight = Math.min(contentHeight, Math.max(1, maxHeight - chromeHeight));
        ViewGroup.LayoutParams layoutParams = cappedView.getLayoutParams();
        // Only reassign when the height differs, since setLayoutParams requests a new layout.
        if (layoutParams != null && layoutParams.height != cappedHeight) {
            layoutParams.height = cappedHeight;
            cappedView.setLayoutParams(layoutParams);
        }

    }
}
