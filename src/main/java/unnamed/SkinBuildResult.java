/*
 * Immutable value returned by a glue build, holding the build and mod folders, the bundle file
 * name and the source flag; the constructor only copies its four arguments into the final fields
 * under their field names.
 */
package unnamed;

import java.io.File;

/**
 * What a glue build produced: workDir is the whole build folder (deleted after use), modDir
 * the mod folder laid out like Android/data/&lt;package&gt;, bundleName the game bundle's file
 * name, and publicSource whether the source bundle came from the server instead of the installed game.
 */
public final class SkinBuildResult {
    public final File workDir;
    public final File modDir;
    public final String bundleName;
    public final boolean publicSource;

    public SkinBuildResult(File buildDir, File modDirectory, String bundleName, boolean usesPublicSource) {
        this.workDir = buildDir;
        this.modDir = modDirectory;
        this.bundleName = bundleName;
        this.publicSource = usesPublicSource;
    }
}
