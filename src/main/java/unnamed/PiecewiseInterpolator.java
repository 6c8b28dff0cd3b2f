/*
 * Maps inputs between 0 and 1 by linear interpolation between evenly spaced sample values; inputs
 * at or beyond the ends return exactly 0 or 1.
 */
package unnamed;

import android.view.animation.Interpolator;

public abstract class PiecewiseInterpolator implements Interpolator {
    public final float step;
    public final float[] values;

    public PiecewiseInterpolator(float[] values) {
        this.values = values;
        this.step = 1.0F / (values.length - 1);
    }

    @Override
    public final float getInterpolation(float input) {
        if (input >= 1.0F) {
            return 1.0F;
        } else if (input <= 0.0F) {
            return 0.0F;
        } else {
            // With 5 values, step is 0.25; input 0.6 gives index 2, segment progress 0.4, so the
            // result is values[2] plus 0.4 of the gap to values[3].
            int index = Math.min((int) ((this.values.length - 1) * input), this.values.length - 2);
            float segmentStart = index * this.step;
            float segmentProgress = (input - segmentStart) / this.step;
            return this.values[index] + segmentProgress * (this.values[index + 1] - this.values[index]);
        }
    }
}
