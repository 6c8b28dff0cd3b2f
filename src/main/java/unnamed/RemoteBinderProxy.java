/*
 * Exposes a stored IBinder through IInterface; asBinder returns null until binder is set.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;

public final class RemoteBinderProxy implements IInterface
{
  public IBinder binder;
  
  @Override
  public final IBinder asBinder()
  {
    return this.binder;
  }
  
}
