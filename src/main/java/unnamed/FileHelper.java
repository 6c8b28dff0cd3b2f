package unnamed;

import java.io.File;

public final class FileHelper {
    public static void deleteRecursively(File file) {
        FileUtils.deleteQuietly(file);
    }
}
