package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.carousel.CarouselLayoutManager;
import com.solnolia.skinff.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Draws debug keyline markers over a carousel. The keyline list is created empty and unmodifiable,
 * so the drawing loop has nothing to iterate unless a different list is supplied.
 */
public final class CarouselDebugDecoration extends RecyclerView.ItemDecoration
{
    public final Paint paint;
    public final List keylines;

    public CarouselDebugDecoration()
    {
        this.paint = new Paint();
        List keylines = Collections.unmodifiableList(new ArrayList());
        this.keylines = keylines;
        this.paint.setStrokeWidth(5.0F);
        this.paint.setColor(-65281);
    }

    @Override
    public final void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state)
    {
        super.onDrawOver(c, parent, state);
        // The stroke width is read from resources on every draw, replacing the 5px set in the
        // constructor.
        float dimension = parent.getResources().getDimension(R.dimen.m3_carousel_debug_keyline_width);
        this.paint.setStrokeWidth(dimension);
        Iterator iterator = keylines.iterator();
        while (iterator.hasNext()) {
            CarouselKeyline keyline = (CarouselKeyline) iterator.next();
            this.paint.setColor(ColorConverter.blendArgb(-65281, -16776961, 0.0F));
            // The layout manager is cast without a check, so any other layout manager type throws
            // ClassCastException here.
            if (((CarouselLayoutManager) parent.getLayoutManager()).a()) {
                float top = ((CarouselLayoutManager) parent.getLayoutManager()).b.e();
                float bottom = ((CarouselLayoutManager) parent.getLayoutManager()).b.a();
                c.drawLine(0.0F, top, 0.0F, bottom, this.paint);
            } else {
                c.drawLine(((CarouselLayoutManager) parent.getLayoutManager()).b.b(), 0.0F, ((CarouselLayoutManager) parent.getLayoutManager()).b.c(), 0.0F, this.paint);
            }
        }
    }
}
