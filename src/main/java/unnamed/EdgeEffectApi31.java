package unnamed;

import android.widget.EdgeEffect;

/** EdgeEffect calls added in Android 12 (API 31). */
public final class EdgeEffectApi31 {
    public static float onPullDistance(EdgeEffect effect, float deltaDistance, float displacement) {
        try {
            return effect.onPullDistance(deltaDistance, displacement);
        } catch (Throwable error) {
            effect.onPull(deltaDistance, displacement);
            return 0.0f;
        }
    }

    public static float getDistance(EdgeEffect effect) {
        try {
            return effect.getDistance();
        } catch (Throwable error) {
            return 0.0f;
        }
    }
}
