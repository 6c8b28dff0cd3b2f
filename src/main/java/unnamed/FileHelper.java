package unnamed;

import java.io.File;

public final class FileHelper {
    /** Deletes a file or a whole folder; null and missing files are ignored. */
    public static void deleteRecursively(File file) {
        FileUtils.deleteQuietly(file);
    }
}
