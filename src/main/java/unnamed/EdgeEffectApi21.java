package unnamed;

import android.widget.EdgeEffect;

/** EdgeEffect calls available since Android 5 (API 21). */
public final class EdgeEffectApi21 {
    public static void onPull(EdgeEffect effect, float deltaDistance, float displacement) {
        effect.onPull(deltaDistance, displacement);
    }
}
