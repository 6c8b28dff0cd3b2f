/*
 * Builds a platform back-handling callback from four Kotlin function objects, checking each one
 * for null before wrapping all four in a BackCallback.
 */
package unnamed;

import android.window.OnBackInvokedCallback;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class BackCallbacks {
   /**
    * Shared singleton; the class has no fields besides this one, so one instance serves every
    * caller.
    */
   public static final BackCallbacks instance = new BackCallbacks();

   public final OnBackInvokedCallback createCallback(Function1<? super BackEventInfo, UnitValue> onBackStarted, Function1<? super BackEventInfo, UnitValue> onBackProgressed, Function0<UnitValue> onBackInvoked, Function0<UnitValue> onBackCancelled) {
      StorageInstaller.throwIfNull(onBackStarted, "onBackStarted");
      StorageInstaller.throwIfNull(onBackProgressed, "onBackProgressed");
      StorageInstaller.throwIfNull(onBackInvoked, "onBackInvoked");
      StorageInstaller.throwIfNull(onBackCancelled, "onBackCancelled");
      // The four functions are passed on unchanged and in the same order to the returned callback.
      return new BackCallback(onBackStarted, onBackProgressed, onBackInvoked, onBackCancelled);
   }
}
