/*
 * Builds a trie keyed by the ints a KeySequence returns from keyAt, one level per position, and
 * stores the sequence at the node reached by its last position.
 */
package unnamed;

import android.util.SparseArray;

public final class ValueTreeNode {
    public final SparseArray children;
    public KeySequence value;

    public ValueTreeNode(int capacity) {
        this.children = new SparseArray(capacity);
    }

    public final void insert(KeySequence sequence, int start, int end) {
        int key = sequence.keyAt(start);
        ValueTreeNode child = (ValueTreeNode) this.children.get(key);
        if (child == null) {
            child = new ValueTreeNode(1);
            this.children.put(sequence.keyAt(start), child);
        }
        // Covers positions start through end inclusive. For example, start 0 and end 2 build three
        // levels and set value on the third node, replacing any sequence already stored there.
        if (end > start) {
            child.insert(sequence, start + 1, end);
            return;
        }
        child.value = sequence;
    }
}
