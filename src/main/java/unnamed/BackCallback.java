/*
 * Adapts the platform's predictive-back callback to four Kotlin function handlers. The start and
 * progress stages receive each platform event wrapped in a new BackEventInfo. The invoke and
 * cancel stages carry no event.
 */
package unnamed;

import android.window.BackEvent;
import android.window.OnBackAnimationCallback;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Platform back callback (API 34+) that passes each stage of the back gesture to its handler.
 */
public final class BackCallback implements OnBackAnimationCallback {
    public final Function1<? super BackEventInfo, UnitValue> onBackStarted;
    public final Function1<? super BackEventInfo, UnitValue> onBackProgressed;
    public final Function0<UnitValue> onBackInvoked;
    public final Function0<UnitValue> onBackCancelled;

    public BackCallback(Function1<? super BackEventInfo, UnitValue> onBackStarted, Function1<? super BackEventInfo, UnitValue> onBackProgressed, Function0<UnitValue> onBackInvoked, Function0<UnitValue> onBackCancelled) {
        this.onBackStarted = onBackStarted;
        this.onBackProgressed = onBackProgressed;
        this.onBackInvoked = onBackInvoked;
        this.onBackCancelled = onBackCancelled;
    }

    @Override
    public void onBackStarted(BackEvent backEvent) {
        // A new wrapper is made for every event, so handlers receive no object shared between
        // calls.
        onBackStarted.invoke(new BackEventInfo(backEvent));
    }

    @Override
    public void onBackProgressed(BackEvent backEvent) {
        onBackProgressed.invoke(new BackEventInfo(backEvent));
    }

    @Override
    public void onBackInvoked() {
        // Invoke and cancel have no event to pass; the handler is called with no arguments.
        onBackInvoked.invoke();
    }

    @Override
    public void onBackCancelled() {
        onBackCancelled.invoke();
    }
}
