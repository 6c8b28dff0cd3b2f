package unnamed;

/**
 * Process-wide resource setting read by ThemedContextWrapper; 0 unless changed.
 */
public final class ResourceSettings {
    public static int flag;
}
