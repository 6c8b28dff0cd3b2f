/*
 * Pairs an ArchiveEntry, fixed after construction, with a removable flag that callers may change
 * later.
 */
package unnamed;

public final class EntryFlagPair {

    public final ArchiveEntry entry;
    public boolean removable;

    public EntryFlagPair(ArchiveEntry entry,
                           boolean removable) {

        this.entry = entry;

        this.removable = removable;

    }

}
