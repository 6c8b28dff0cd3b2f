package unnamed;

import android.os.IBinder;

/**
 * binder is assigned from outside; asBinder returns null until then.
 */
public final class RemoteBinderProxy implements RemoteInterface
{
  public IBinder binder;
  
  @Override
  public final IBinder asBinder()
  {
    return this.binder;
  }
  
}
