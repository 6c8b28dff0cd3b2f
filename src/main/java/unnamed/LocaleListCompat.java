package unnamed;

import android.os.LocaleList;

import java.util.Locale;

public final class LocaleListCompat {
    /**
     * Shared empty list returned for null or empty input.
     */
    public static final LocaleListCompat EMPTY;
    public final PlatformLocaleList impl;

    static {
        Locale[] localeArr = new Locale[0];
        LocaleList localeList = new LocaleList(localeArr);
        EMPTY = new LocaleListCompat(new PlatformLocaleList(localeList));
    }

    public LocaleListCompat(PlatformLocaleList platformLocaleList) {
        this.impl = platformLocaleList;
    }

    public static LocaleListCompat forLanguageTags(String str) {
        if (str != null && !str.isEmpty()) {
            // Limit -1 keeps trailing empty parts, so "en," yields two tags. LocaleList rejects
            // duplicate locales, so input such as "en,en" throws IllegalArgumentException.
            String[] split = str.split(",", -1);
            int length = split.length;
            Locale[] localeArr = new Locale[length];
            for (int i = 0; i < length; i++) {
                int tagConstant = LocaleTagConstants.VALUE;
                localeArr[i] = Locale.forLanguageTag(split[i]);
            }
            LocaleList localeList = new LocaleList(localeArr);
            return new LocaleListCompat(new PlatformLocaleList(localeList));
        }
        return EMPTY;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof LocaleListCompat) {
            // Equality is decided by the wrapped impl. hashCode and toString use its LocaleList.
            return this.impl.equals(((LocaleListCompat) obj).impl);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.impl.localeList.hashCode();
    }

    @Override
    public final String toString() {
        return this.impl.localeList.toString();
    }
}
