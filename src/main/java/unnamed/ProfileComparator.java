/*
 * Orders GlueProfile values by name using a locale-aware Collator.
 */
package unnamed;

import java.text.Collator;
import java.util.Comparator;

/**
 * Sorts glue profiles by name with the given collator; equal names keep a stable order by id.
 */
public final class ProfileComparator implements Comparator<GlueProfile> {
    public final Collator collator;

    public ProfileComparator(Collator collator) {
        this.collator = collator;
    }

    @Override
    public int compare(GlueProfile a, GlueProfile b) {
        int result = collator.compare(a.name, b.name);
        // The id tie-break keeps the order total: two profiles with the same name compare as
        // nonzero unless their ids match, so a sort always gives the same order.
        return result != 0 ? result : a.id.compareTo(b.id);
    }
}
