package unnamed;

import android.os.Build;

/**
 * The SDK level that decides how language tags are parsed.
 */
public final class LocaleTagConstants {
    public static final int VALUE = Build.VERSION.SDK_INT;
}
