/*
 * Copies the profile's values into final fields at construction, so later reassignments in the
 * profile do not change this template. The profile itself is kept for anything else. supportsFf
 * and supportsFfMax take hasFfVariant and hasFfMaxVariant.
 */
package unnamed;

/**
 * The parts of a glue profile the skin build needs. targetTexture names the texture to replace (the
 * profile's targetTexture); the public sources are the profile's remote bundles, null when the
 * bundle is taken from the installed game.
 */
public final class GlueTemplate {
    public final GlueProfile profile;
    public final String targetTexture;
    public final String bundleCode;
    public final boolean supportsFf;
    public final boolean supportsFfMax;
    public final RemoteBundle ffPublicSource;
    public final RemoteBundle ffMaxPublicSource;

    public GlueTemplate(GlueProfile profile) {
        this.profile = profile;
        this.targetTexture = profile.targetTexture;
        this.bundleCode = profile.bundleCode;
        this.supportsFf = profile.hasFfVariant;
        this.supportsFfMax = profile.hasFfMaxVariant;
        this.ffPublicSource = profile.ffRemoteBundle;
        this.ffMaxPublicSource = profile.ffMaxRemoteBundle;
    }
}
