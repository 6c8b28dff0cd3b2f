package unnamed;

/**
 * Emoji replacement service. No emoji font metadata ships with the app, so it never reaches the
 * loaded state (1) and text passes through unchanged.
 */
public final class EmojiProcessor {
    private static final EmojiProcessor INSTANCE = new EmojiProcessor();

    // 0 loading, 1 loaded, 2 failed, 3 not started.
    public volatile int loadState = 3;

    public static EmojiProcessor getInstance() {
        return INSTANCE;
    }

    public int getLoadState() {
        return loadState;
    }

    public CharSequence process(CharSequence text, int start, int end) {
        return text;
    }
}
