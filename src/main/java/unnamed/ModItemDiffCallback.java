/*
 * DiffUtil callback that compares the card adapter's list, taken when the callback is constructed,
 * with a replacement list of ModItem objects. Identity is the id, and a null id is treated like an
 * empty one. Content equality compares only the fields named in areContentsTheSame.
 */
package unnamed;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;
import java.util.Objects;

/**
 * Diff between the card adapter's current items and a new list. Items are the same when their ids
 * match; contents are the same when everything a card shows matches.
 */
public final class ModItemDiffCallback extends DiffUtil.Callback {
    public final List oldItems;
    public final List newItems;

    public ModItemDiffCallback(ItemCardAdapter adapter, List newItems) {
        // Holds the adapter's list object itself rather than a copy, so the diff sees that list as
        // it is when DiffUtil runs.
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
        ModItem a = (ModItem) oldItems.get(oldPosition);
        ModItem b = (ModItem) newItems.get(newPosition);
        return Objects.equals(a.id == null ? "" : a.id, b.id == null ? "" : b.id);
    }

    @Override
    public boolean areContentsTheSame(int oldPosition, int newPosition) {
        ModItem a = (ModItem) oldItems.get(oldPosition);
        ModItem b = (ModItem) newItems.get(newPosition);
        // Description, video link, ZIP link and the hasFf and hasMax flags are not compared, so a
        // change in only those fields leaves the card unrebound.
        return a == b || (Objects.equals(a.title, b.title)
                && Objects.equals(a.subtitle, b.subtitle)
                && Objects.equals(a.category, b.category)
                && Objects.equals(a.imageUrl, b.imageUrl)
                && a.addedAt == b.addedAt
                && a.featured == b.featured
                && a.highlighted == b.highlighted);
    }
}
