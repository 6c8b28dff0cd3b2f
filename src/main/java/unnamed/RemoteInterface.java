package unnamed;

import android.os.IInterface;

/**
 * A binder interface; asBinder gives the binder behind it.
 */
public interface RemoteInterface extends IInterface {
}
