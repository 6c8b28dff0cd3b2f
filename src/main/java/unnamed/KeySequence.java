package unnamed;

/**
 * A sequence of int keys (for example the code points of one emoji) stored in a ValueTreeNode.
 */
public final class KeySequence {
    public int[] keys;

    public int keyAt(int index) {
        return keys[index];
    }
}
