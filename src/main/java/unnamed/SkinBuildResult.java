package unnamed;

import java.io.File;

/**
 * What a glue build produced: workDir is the whole build folder (deleted after use), bundleFile
 * the mod folder laid out like Android/data/&lt;package&gt;, manifest the game bundle's file
 * name, and assets whether the source bundle came from the server instead of the installed game.
 */
public final class SkinBuildResult {
    public final File workDir;
    public final File bundleFile;
    public final String manifest;
    public final boolean assets;

    public SkinBuildResult(File buildDir, File modDirectory, String bundleName, boolean usesPublicSource) {
        this.workDir = buildDir;
        this.bundleFile = modDirectory;
        this.manifest = bundleName;
        this.assets = usesPublicSource;
    }
}
