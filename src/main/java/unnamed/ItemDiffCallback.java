/*
 * DiffUtil calls these four methods to work out which rows moved, changed, appeared or vanished
 * between the adapter's current EntryFlagPair list and a new one.
 */
package unnamed;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;
import java.util.Objects;

/**
 * Diff between the saved glue-mod list's current rows and a new list. Rows are the same when
 * their entry ids match; contents are the same when the entry and its flag match.
 */
public final class ItemDiffCallback extends DiffUtil.Callback {
    public final List<EntryFlagPair> oldItems;
    public final List<EntryFlagPair> newItems;

    /**
     * Keeps the adapter's list reference, not a copy, so that list must stay unchanged until the
     * diff is done.
     */
    public ItemDiffCallback(ListState adapter, List<EntryFlagPair> newItems) {
        this.oldItems = adapter.items;
        this.newItems = newItems;
    }

    @Override
    public int getOldListSize() {
        return oldItems.size();
    }

    @Override
    public int getNewListSize() {
        return newItems.size();
    }

    @Override
    public boolean areItemsTheSame(int oldPosition, int newPosition) {
        ArchiveEntry a = oldItems.get(oldPosition).entry;
        ArchiveEntry b = newItems.get(newPosition).entry;
        // A null entry on either side never matches, so such a row counts as removed and inserted
        // rather than moved.
        return a != null && b != null && Objects.equals(a.id, b.id);
    }

    @Override
    public boolean areContentsTheSame(int oldPosition, int newPosition) {
        EntryFlagPair a = oldItems.get(oldPosition);
        EntryFlagPair b = newItems.get(newPosition);
        // A changed flag alone counts as a content change, even when the entry is the same object.
        if (a.removable != b.removable) {
            return false;
        }
        ArchiveEntry x = a.entry;
        ArchiveEntry y = b.entry;
        // Equal when the entry is the same object, or when both are present with equal name,
        // bundle, variant, source and time. The id is not compared here because areItemsTheSame
        // has already matched it.
        return x == y || (x != null && y != null
                && Objects.equals(x.name, y.name)
                && Objects.equals(x.bundleName, y.bundleName)
                && x.isMax == y.isMax
                && x.publicSource == y.publicSource
                && x.timestamp == y.timestamp);
    }
}
