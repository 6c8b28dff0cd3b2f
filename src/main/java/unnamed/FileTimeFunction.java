/*
 * Extracts a long timestamp as a ToLongFunction, for example as a sort key. Kind 0 reads a File's
 * last-modified time, and any other kind reads an ArchiveEntry's timestamp field.
 */
package unnamed;

import java.io.File;
import java.util.function.ToLongFunction;

public final class FileTimeFunction implements ToLongFunction{

    public final int kind;

    public FileTimeFunction(int i) {
        this.kind=i;
    }

    @Override
    public final long applyAsLong(Object value) {
        switch (this.kind) {
            case 0:
                // A value of the other type than the kind expects throws ClassCastException.
                return ((File)value).lastModified();
            default:
                return ((ArchiveEntry)value).timestamp;
        }
    }
}
