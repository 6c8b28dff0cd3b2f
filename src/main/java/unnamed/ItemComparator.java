package unnamed;

import java.util.Comparator;
import java.util.Locale;

/**
 * Orders catalog items. Kind 4 (the visible list): featured items first, then the newest, then by
 * title. Kind 5 (a freshly loaded catalog): the newest first, then by title.
 */
public final class ItemComparator implements Comparator<ModItem> {
    /**
     * Any kind other than 4 sorts the way kind 5 does, because only kind 4 checks featured.
     */
    public final int kind;

    public ItemComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(ModItem a, ModItem b) {
        if (kind == 4 && a.featured != b.featured) {
            return a.featured ? -1 : 1;
        }
        // The arguments are swapped so a larger addedAt sorts first. Long.compare avoids the
        // overflow a subtraction could hit.
        int byDate = Long.compare(b.addedAt, a.addedAt);
        if (byDate != 0) {
            return byDate;
        }
        // A null title sorts as empty, ahead of any other title. Lower-casing with ROOT gives a
        // case-blind order that is the same in every device locale.
        String ta = a.title == null ? "" : a.title.toLowerCase(Locale.ROOT);
        String tb = b.title == null ? "" : b.title.toLowerCase(Locale.ROOT);
        return ta.compareTo(tb);
    }
}
