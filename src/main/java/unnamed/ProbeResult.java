/*
 * An immutable record of one probe, holding three flags and three text values.
 */
package unnamed;

/**
 * What a read of the game's performance state found.
 * supported: the device has the Game Manager path (Android 12+ with the game service).
 * readable: the state could be read.
 * applied: SkinFF's settings are present; mode, fps and downscale are their values ("" when
 * absent).
 */
public final class ProbeResult {
    public final boolean supported;
    public final boolean readable;
    public final boolean applied;
    public final String mode;
    public final String fps;
    public final String downscale;

    public ProbeResult(boolean supported, boolean readable, boolean applied, String mode, String fps, String downscale) {
        this.supported = supported;
        this.readable = readable;
        this.applied = applied;
        // Null texts are stored as "", so readers can call string methods on mode, fps and
        // downscale without a null check.
        this.mode = mode == null ? "" : mode;
        this.fps = fps == null ? "" : fps;
        this.downscale = downscale == null ? "" : downscale;
    }
}
