/*
 * Two small string concatenation helpers.
 */
package unnamed;

/**
 * String concatenation helpers.
 */
public final class StringFormatter {

    /**
     * Plain concatenation, so a null part appears as the text null.
     */
    public static String format(String prefix, String text, String suffix) {
        return prefix + text + suffix;
    }

    /** Appends both parts to builder and returns the builder's text. */
    public static String join(StringBuilder builder, String first, String second) {
        // The builder is not cleared first, so its earlier content is part of the result. A
        // builder holding "a", given "b" and "c", returns "abc".
        builder.append(first);
        builder.append(second);
        return builder.toString();
    }
}
