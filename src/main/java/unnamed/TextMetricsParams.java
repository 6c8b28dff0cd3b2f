/*
 * Wraps text layout settings in PrecomputedTextCompat.Params, either from platform parameters on
 * API 28 and later or built from separate paint and layout values.
 */
package unnamed;

import android.text.PrecomputedText;
import android.text.TextDirectionHeuristic;
import android.text.TextPaint;

import androidx.annotation.RequiresApi;
import androidx.core.text.PrecomputedTextCompat;

/**
 * The text layout parameters of a TextView (paint, direction, break strategy, hyphenation), as
 * PrecomputedTextCompat.Params.
 */
public final class TextMetricsParams {
    public final PrecomputedTextCompat.Params params;

    /**
     * Only usable on API 28 and later, where PrecomputedText.Params exists.
     */
    @RequiresApi(28)
    public TextMetricsParams(PrecomputedText.Params wrapped) {
        this.params = new PrecomputedTextCompat.Params(wrapped);
    }

    public TextMetricsParams(TextPaint paint, TextDirectionHeuristic textDirection, int breakStrategy, int hyphenationFrequency) {
        // The builder requires the paint; direction, break strategy and hyphenation frequency
        // override its defaults.
        this.params = new PrecomputedTextCompat.Params.Builder(paint)
                .setTextDirection(textDirection)
                .setBreakStrategy(breakStrategy)
                .setHyphenationFrequency(hyphenationFrequency)
                .build();
    }
}
