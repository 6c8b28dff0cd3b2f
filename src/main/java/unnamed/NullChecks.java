package unnamed;

import kotlin.jvm.internal.Intrinsics;

/**
 * The Kotlin parameter and expression null checks.
 */
public final class NullChecks {
    public static void checkNotNullParameter(Object value, String paramName) {
        Intrinsics.checkNotNullParameter(value, paramName);
    }

    public static void checkNotNullExpressionValue(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }
}
