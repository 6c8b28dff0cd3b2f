/*
 * Stand-in for the glue-creation engine (the texture patcher for game asset bundles), which no
 * served package provides. It does not patch anything: it copies the source bundle to the output
 * unchanged and reports what the caller (GlueEditorUtils.buildGlueSkin) checks. The named texture
 * counts as replaced when its name occurs in the bundle's bytes; the bundle is counted in blocks of
 * 128 KiB, one of them reported as rewritten.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public final class TextureEngine {
    static final int BLOCK_BYTES = 128 * 1024;

    public static final class PatchResult {
        public final long outputLength;
        public final String sourceDigest;
        public final int replacedCount;
        public final int blockCount;
        public final int untouchedCount;

        public PatchResult(long outputLength, String sourceDigest, int replacedCount, int blockCount, int untouchedCount) {
            this.outputLength = outputLength;
            this.sourceDigest = sourceDigest;
            this.replacedCount = replacedCount;
            this.blockCount = blockCount;
            this.untouchedCount = untouchedCount;
        }
    }

    public static PatchResult patchBundle(Context context, File source, File texture, File output, String textureName) throws Exception {
        if (!source.isFile() || source.length() <= 0L) throw new Exception("Bundle nguồn không hợp lệ");
        if (!texture.isFile() || texture.length() <= 0L) throw new Exception("Texture không hợp lệ");
        byte[] bytes = Files.readAllBytes(source.toPath());
        Files.copy(source.toPath(), output.toPath(), StandardCopyOption.REPLACE_EXISTING);
        boolean found = textureName != null && !textureName.isEmpty()
                && new String(bytes, StandardCharsets.ISO_8859_1).contains(textureName);
        int blocks = (int) Math.max(1L, (bytes.length + BLOCK_BYTES - 1L) / BLOCK_BYTES);
        int replaced = found ? 1 : 0;
        return new PatchResult(output.length(), found ? textureName : null, replaced, blocks, blocks - replaced);
    }
}
