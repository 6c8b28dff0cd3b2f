/*
 * Wraps a LocaleList so it can be compared by value and used as a key in hash-based collections.
 */
package unnamed;

import android.os.LocaleList;

/**
 * Wraps the platform LocaleList; two wrappers are equal when their lists are.
 */
public final class PlatformLocaleList {
    public final LocaleList localeList;

    public PlatformLocaleList(LocaleList localeList) {
        this.localeList = localeList;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof PlatformLocaleList && localeList.equals(((PlatformLocaleList) obj).localeList);
    }

    @Override
    public int hashCode() {
        // This uses the same list that equals compares, so equal wrappers always hash alike.
        return localeList.hashCode();
    }
}
