/*
 * Binder-compatible listener told when a remote binder arrives or dies.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;

public interface ConnectionCallback extends IInterface {
   void connected(IBinder binder);

   void died();
}
