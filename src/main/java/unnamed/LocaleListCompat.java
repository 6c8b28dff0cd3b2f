/*
 * Wraps a platform LocaleList in PlatformLocaleList so locales can be built from a comma-separated
 * tag string and compared by value. forLanguageTags is the factory, and EMPTY is shared for null
 * or empty input.
 */
package unnamed;

import android.os.LocaleList;

import java.util.Locale;

public final class LocaleListCompat {
    public static final LocaleListCompat EMPTY;
    public final PlatformLocaleList impl;

    static {
        Locale[] locales = new Locale[0];
        LocaleList localeList = new LocaleList(locales);
        EMPTY = new LocaleListCompat(new PlatformLocaleList(localeList));
    }

    public LocaleListCompat(PlatformLocaleList platformLocaleList) {
        this.impl = platformLocaleList;
    }

    public static LocaleListCompat forLanguageTags(String languageTags) {
        if (languageTags != null && !languageTags.isEmpty()) {
            // A limit of -1 keeps empty pieces, so "en,,fr" yields three tags and the empty middle
            // one still goes to Locale.forLanguageTag. The LocaleList constructor rejects repeated
            // locales with IllegalArgumentException, so a string such as "en,en" throws.
            String[] tags = languageTags.split(",", -1);
            int length = tags.length;
            Locale[] locales = new Locale[length];
            for (int i = 0; i < length; i++) {
                locales[i] = Locale.forLanguageTag(tags[i]);
            }
            LocaleList localeList = new LocaleList(locales);
            return new LocaleListCompat(new PlatformLocaleList(localeList));
        }
        return EMPTY;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof LocaleListCompat) {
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
