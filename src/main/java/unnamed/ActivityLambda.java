package unnamed;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.activity.ComponentActivity;

import kotlin.jvm.functions.Function0;

/**
 * Kind 0 reports fully drawn. Kind 1 builds a LazyImpl over f. Kind 2 creates a callback. Any
 * other kind delegates to TextMetricsHelper.
 */
public final class ActivityLambda extends LambdaImpl implements Function0 {

    public final int kind;
    public final ActivityOwner activityRef;

    public ActivityLambda(ActivityOwner owner, int i) {
        super(0);
        this.kind = i;
        this.activityRef = owner;
    }

    @Override
    public final Object invoke() {
        int i = this.kind;
        ActivityOwner owner = this.activityRef;
        switch (i) {
            case 0:
                ((ComponentActivity) owner).reportFullyDrawn();
                return MetaStateTracker.DONE;
            case 1:
                ComponentActivity componentActivity = (ComponentActivity) owner;
                ReportExecutor reportExecutor = componentActivity.f;
                // The wrapped kind-0 lambda makes the lazy work call reportFullyDrawn.
                ActivityLambda activityLambda = new ActivityLambda(componentActivity, 0);
                return new LazyImpl(reportExecutor, activityLambda);
            case 2:
                ComponentActivity activity = (ComponentActivity) owner;
                DispatcherHelper action = new DispatcherHelper(activity, 1);
                androidx.activity.a callback = new androidx.activity.a(action);
                // Below API 33 the callback is returned without being registered.
                if (Build.VERSION.SDK_INT >= 33) {
                    Looper looper = Looper.myLooper();
                    Looper mainLooper = Looper.getMainLooper();
                    // Registration must happen on the main thread.
                    if (!StorageInstaller.equalsNullable(looper, mainLooper)) {
                        Looper handlerLooper = Looper.getMainLooper();
                        // Off the main thread, registration is posted, so the callback is returned
                        // before it is registered.
                        new Handler(handlerLooper).post(new StatusRunnable(activity, 1, callback));
                    } else {
                        int ignored = ComponentActivity.r;
                        activity.a.a(new BackDispatcherObserver(callback, activity));
                    }
                }
                return callback;
            default:
                return TextMetricsHelper.fromOwner(owner);
        }
    }

}
