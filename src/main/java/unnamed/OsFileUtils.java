/*
 * Static pass-throughs to android.system.Os for closing, duplicating and seeking file descriptors;
 * failures reach callers as ErrnoException.
 */
package unnamed;

import android.system.ErrnoException;
import android.system.Os;

import java.io.FileDescriptor;

public abstract class OsFileUtils {

    public static void close(FileDescriptor fd) throws ErrnoException {
        Os.close(fd);
    }

    public static FileDescriptor dup(FileDescriptor fd) throws ErrnoException {
        return Os.dup(fd);
    }

    public static long seek(FileDescriptor fd, long offset, int whence)
            throws ErrnoException {
        return Os.lseek(fd, offset, whence);
    }
}
