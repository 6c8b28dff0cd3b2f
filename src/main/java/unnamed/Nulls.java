package unnamed;

import kotlin.jvm.internal.Intrinsics;

/**
 * Null checks in the Kotlin style; a null value throws NullPointerException naming the value.
 */
public final class Nulls {
    public static void checkNotNull(Object value, String message) {
        Intrinsics.checkNotNull(value, message);
    }
}
