package unnamed;

import android.util.SparseArray;

public final class ValueTreeNode {
    public final SparseArray children;
    public KeySequence value;

    public ValueTreeNode(int capacity) {
        this.children = new SparseArray(capacity);
    }

    /**
     * Adds the keys from start through end inclusive as a path; the node for the key at end holds
     * sequence. With start 0 and end 2, the value sits three levels down.
     */
    public final void insert(KeySequence sequence, int start, int end) {
        int key = sequence.keyAt(start);
        SparseArray children = this.children;
        ValueTreeNode child = children == null ? null : (ValueTreeNode)children.get(key);
        if (child == null) {
            child = new ValueTreeNode(1);
            this.children.put(sequence.keyAt(start), child);
        }
        if (end > start) {
            int next = start + 1;
            child.insert(sequence, next, end);
            return;
        }
        child.value = sequence;
    }
}
