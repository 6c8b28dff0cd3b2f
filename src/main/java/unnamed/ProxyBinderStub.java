/*
 * A minimal IInterface whose asBinder returns the remote field, or null if no caller has set it.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;

public final class ProxyBinderStub implements IInterface {

    public IBinder remote;

    public static IInterface defaultImpl;

    @Override
    public final IBinder asBinder() {
        return this.remote;
    }
}
