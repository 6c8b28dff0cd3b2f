/*
 * A FileFilter for one bundle id that accepts only regular files named with either optionalab
 * prefix, that id and a dot.
 */
package unnamed;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the game's optional glue-bomb bundle files of one 3-digit id:
 * optionalab_weapon_<id>.* or optionalab_<id>.*
 */
public class BundleFileFilter implements FileFilter {
    public final String id;

    public BundleFileFilter(String id) {
        this.id = id;
    }

    @Override
    public boolean accept(File file) {
        String n = file.getName();
        // Example with id "123": optionalab_weapon_123.bin and optionalab_123.x are accepted,
        // while optionalab_1234.x is rejected because the dot must follow the id. Directories are
        // always rejected.
        return file.isFile() && (n.startsWith("optionalab_weapon_" + id + ".") || n.startsWith("optionalab_" + id + "."));
    }
}
