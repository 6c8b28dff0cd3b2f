/*
 * An immutable record of one bundle file extracted for this process, holding the file, its name
 * inside the ZIP and its length.
 */
package unnamed;

import java.io.File;

/** A bundle extracted for this process: the session file, its name inside the ZIP and its length. */
public final class CachedBundle {
    public final File file;
    public final String name;
    public final long length;

    public CachedBundle(File file, String name, long length) {
        this.file = file;
        this.name = name;
        this.length = length;
    }
}
