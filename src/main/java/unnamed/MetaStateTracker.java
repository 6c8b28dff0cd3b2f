/*
 * Immutable wrapper for one int tag that is fixed at construction, with no behaviour of its own.
 */
package unnamed;

/**
 * Helper object handed to key and focus handling; kind tells the creators apart (MetaKeyFilter
 * uses 13). It carries no other state.
 */
public final class MetaStateTracker {
    public final int kind;

    public MetaStateTracker(int kind) {
        this.kind = kind;
    }
}
