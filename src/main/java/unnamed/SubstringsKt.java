package unnamed;

import kotlin.jvm.internal.Intrinsics;

public abstract class SubstringsKt extends StringsBase {
    /**
     * Returns the text after the last '.', the whole input when it is absent, or "" when
     * the input ends with it.
     */
    public static final String substringAfterLast(String input) {
        Intrinsics.checkNotNullParameter(input, "<this>");
        // Empty input yields -1 and so returns itself.
        int index = input.lastIndexOf('.', input.length() - 1);
        if (index == -1) {
            return input;
        } else {
            String result = input.substring(index + 1, input.length());
            Intrinsics.checkNotNullExpressionValue(result, "this as java.lang.String\u2026ing(startIndex, endIndex)");
            return result;
        }
    }
}
