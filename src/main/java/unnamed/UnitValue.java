/*
 * Singleton with a private constructor; callers share INSTANCE.
 */
package unnamed;

/**
 * The single "no result" value returned by the back handlers.
 */
public final class UnitValue {
    public static final UnitValue INSTANCE = new UnitValue();

    private UnitValue() {
    }

    @Override
    public String toString() {
        // Prints the same text as Kotlin's Unit.
        return "kotlin.Unit";
    }
}
