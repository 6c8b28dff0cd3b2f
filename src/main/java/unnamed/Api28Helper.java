/*
 * Static wrappers for TextView and ICU calls added in API 28. The class is marked
 * @RequiresApi(28), so callers reach it only after checking the SDK level.
 */
package unnamed;

import android.icu.text.DecimalFormatSymbols;
import android.text.PrecomputedText;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

/**
 * Calls that exist from Android 9 (API 28) on.
 */
@RequiresApi(28)
public final class Api28Helper {
    public static void setFirstBaselineToTopHeight(TextView view, int firstBaselineToTopHeight) {
        view.setFirstBaselineToTopHeight(firstBaselineToTopHeight);
    }

    public static PrecomputedText.Params getTextMetricsParams(TextView view) {
        return view.getTextMetricsParams();
    }

    /**
     * Returns the locale's digits as ten strings, for the values 0 to 9.
     */
    public static String[] getDigitStrings(DecimalFormatSymbols symbols) {
        return symbols.getDigitStrings();
    }
}
