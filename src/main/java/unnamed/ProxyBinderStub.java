package unnamed;

import android.os.IBinder;

/**
 * asBinder returns remote as is, which is null until it is assigned.
 */
public final class ProxyBinderStub implements RemoteInterface {

    public IBinder remote;

    public static RemoteInterface defaultImpl;

    @Override
    public final IBinder asBinder() {
        return this.remote;
    }
}
