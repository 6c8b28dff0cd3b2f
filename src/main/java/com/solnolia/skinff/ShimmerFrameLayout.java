/*
 * A FrameLayout that draws its children and, while shimmering is true, paints a tilted translucent
 * band over them at the position given by progress. Each setProgress call triggers a redraw.
 * Detaching cancels the animator and clears the flag, so whoever shows the skeleton again must set
 * shimmering and start the animator again.
 */
package com.solnolia.skinff;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Loading skeleton: draws its placeholder children and, while shimmering, a light band sweeping
 * across them. MainActivity owns the animator (field animator) and the flag (shimmering);
 * ShimmerAnimatorListener feeds the animated fraction into progress.
 */
public class ShimmerFrameLayout extends FrameLayout {
    /**
     * When false, dispatchDraw only draws the children; onDetachedFromWindow resets it to false.
     */
    public boolean shimmering;
    public ValueAnimator animator;
    /** Position of the band, 0 (left, outside) to 1 (right, outside). */
    public float progress;
    /**
     * The colour at the band's centre. dispatchDraw fades it to the same RGB at zero alpha at both
     * edges.
     */
    public int highlightColor = 0x59FFFFFF;
    private final Paint shimmerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ShimmerFrameLayout(Context context) {
        super(context);
        init();
    }

    public ShimmerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ShimmerFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // SRC_ATOP paints the band only where the placeholders have drawn something.
        shimmerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
    }

    public void setHighlightColor(int color) {
        highlightColor = color;
        invalidate();
    }

    /**
     * Invalidates on every call, so each animator tick causes one redraw with the new band
     * position.
     */
    public void setProgress(float value) {
        progress = value;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if (!shimmering || width <= 0 || height <= 0) {
            super.dispatchDraw(canvas);
            return;
        }
        // The children and the band go into an offscreen layer, so SRC_ATOP composites against the
        // children only and not against whatever lies behind this view.
        int layer = canvas.saveLayer(0, 0, width, height, null);
        super.dispatchDraw(canvas);
        // The band is 60% of the width wide and travels from fully left to fully right.
        float bandWidth = width * 0.6f;
        // Worked example for a width of 100: bandWidth is 60. At progress 0, start is -60, so the
        // band ends at x=0 and is not visible. At progress 1, start is -60 + 160 = 100, so the
        // band starts past the right edge.
        float start = -bandWidth + progress * (width + bandWidth);
        // Keeps the RGB and sets alpha to 0, so the gradient fades out without a colour shift at
        // the edges.
        int clear = highlightColor & 0x00FFFFFF;
        // The gradient ends at y = height*0.25 instead of 0, which tilts the band. A new shader is
        // built on every frame because start changes.
        shimmerPaint.setShader(new LinearGradient(start, 0, start + bandWidth, height * 0.25f,
                new int[]{clear, highlightColor, clear}, new float[]{0f, 0.5f, 1f}, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, width, height, shimmerPaint);
        // Merges the offscreen layer, with the band clipped to the children, back onto the canvas.
        canvas.restoreToCount(layer);
    }

    @Override
    protected void onDetachedFromWindow() {
        // A detached skeleton stops its animator; showing it again restarts it.
        if (animator != null) {
            animator.cancel();
        }
        shimmering = false;
        super.onDetachedFromWindow();
    }
}
