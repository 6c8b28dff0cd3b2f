/*
 * Static string concatenation helpers; Java's + turns a null part into the text "null" and the int
 * count into its decimal digits.
 */
package unnamed;

/**
 * Small text joins used by status labels.
 */
public final class MessageFormatter {

    public static String join(String prefix, String text, String suffix) {
        return prefix + text + suffix;
    }

    /** The queue suffix: format(3, " · còn ") gives " · còn 3". */
    public static String format(int count, String prefix) {
        return prefix + count;
    }
}
