package unnamed;

public abstract class SubstringsKt extends StringsBase {
    /**
     * Returns the text after the last character 46, the whole input when it is absent, or "" when
     * the input ends with it.
     */
    public static final String substringAfterLast(String input) {
        NullChecks.checkNotNullParameter(input, "<this>");
        String missingDelimiterValue = input;
        NullChecks.checkNotNullParameter(missingDelimiterValue, "missingDelimiterValue");
        // Empty input yields -1 and so returns itself.
        int index = input.lastIndexOf(46, input.length() - 1);
        if (index == -1) {
            return missingDelimiterValue;
        } else {
            String result = input.substring(index + 1, input.length());
            NullChecks.checkNotNullExpressionValue(result, "this as java.lang.String\u2026ing(startIndex, endIndex)");
            return result;
        }
    }
}
