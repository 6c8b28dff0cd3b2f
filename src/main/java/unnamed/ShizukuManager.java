/*
 * Tracks whether Shizuku can be used and defers one action until it can. All state is static and
 * shared by every caller. attach records the activity and callback, registers the Shizuku
 * listeners once and notifies the callback. requestPermission stores the action, then either sends
 * the user to Shizuku or asks for permission, depending on the status. runPendingAction later runs
 * and clears the action once the status reaches ready, and the callback's onStateChanged is
 * invoked after each of these status checks.
 */
package unnamed;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

import rikka.shizuku.Shizuku;

public abstract class ShizukuManager {
    /**
     * Held weakly so this static field does not keep a finished activity alive.
     */
    public static WeakReference activityRef = new WeakReference<>(null);
    /**
     * Holds at most one deferred action, and a newer request replaces it.
     */
    public static Runnable pendingAction;
    public static PermissionRequestFactory callback;
    public static boolean listenersRegistered;
    /**
     * Time of the last redirect to Shizuku, used to throttle repeated calls.
     */
    public static long lastRequestTime;
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static final PermissionResultListener permissionResultListener = new PermissionResultListener();
    public static final BinderReceivedListener binderReceivedListener = new BinderReceivedListener();
    public static final BinderDeadListener binderDeadListener = new BinderDeadListener();

    public static void attach(Activity activity, PermissionRequestFactory listener) {
        activityRef = new WeakReference<>(activity);
        callback = listener;
        registerListeners();
        getShizukuStatus(activity);
        PermissionRequestFactory current = callback;
        if (current != null) {
            current.onStateChanged();
        }
    }

    /**
     * Returns true only when Shizuku is already ready at call time. In that case the action is not
     * run here and any older pending action is dropped; otherwise the action is kept for
     * runPendingAction.
     */
    public static boolean requestPermission(Activity activity, int requestCode, Runnable action) {
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            // Re-attaching with the current callback points activityRef at this activity.
            attach(activity, callback);
            int status = getShizukuStatus(activity);
            if (status == 5) {
                pendingAction = null;
                return true;
            }

            pendingAction = action;
            PermissionRequestFactory current = callback;
            if (current != null) {
                current.onStateChanged();
            }
            if (status == 2 || status == 3) {
                long now = System.currentTimeMillis();
                // Redirect at most once per 1500 ms: after a redirect at time 0, a call at 1000
                // does nothing, while one at 1600 opens Shizuku again.
                if (now - lastRequestTime >= 1500L) {
                    lastRequestTime = now;
                    AppUtils.openShizuku(activity);
                    ToastHelper.show(activity, status == 2 ? "Cài Shizuku, khởi động dịch vụ rồi quay lại SkinFF" : "Khởi động Shizuku rồi quay lại; SkinFF sẽ tự tiếp tục", 0);
                }
            } else if (status == 4) {
                // Asks for permission with request code 1000. The result arrives through the
                // listener added in registerListeners, so this call returns false.
                Shizuku.requestPermission(1000);
                return false;
            }
        }
        return false;
    }

    /**
     * Returns 1 when the SDK is too old, 2 when Shizuku is not installed, 3 when its service
     * is not running, 4 when permission is missing and 5 when Shizuku is ready.
     */
    public static int getShizukuStatus(Activity activity) {
        if (Build.VERSION.SDK_INT < 30) {
            return 1;
        } else {
            boolean installed;
            if (activity != null) {
                checkInstalled: {
                    try {
                        // Any failure here, including a missing package, counts as not installed.
                        activity.getPackageManager().getPackageInfo("moe.shizuku.privileged.api", 0);
                    } catch (Throwable e) {
                        installed = false;
                        break checkInstalled;
                    }

                    installed = true;
                }
            } else {
                installed = false;
            }

            boolean running;
            // Each check runs only if the previous one passed, so the first failing step decides
            // the status.
            if (installed && Shizuku.pingBinder()) {
                running = true;
            } else {
                running = false;
            }

            boolean permitted;
            if (running && AppUtils.hasShizukuPermission()) {
                permitted = true;
            } else {
                permitted = false;
            }

            int status;
            if (Build.VERSION.SDK_INT < 30) {
                status = 1;
            } else if (!installed) {
                status = 2;
            } else if (!running) {
                status = 3;
            } else if (!permitted) {
                status = 4;
            } else {
                status = 5;
            }

            return status;
        }
    }


    /**
     * Synchronized so concurrent callers do not both register. The flag is set only after all
     * three adds succeed, so a failed attempt is tried again on the next call.
     */
    public static synchronized void registerListeners() {
        if (listenersRegistered) {
            return;
        }

        try {
            Shizuku.addRequestPermissionResultListener(permissionResultListener);
            // The sticky variant also fires right away if the binder has already been received.
            Shizuku.addBinderReceivedListenerSticky(binderReceivedListener);
            Shizuku.addBinderDeadListener(binderDeadListener);
            listenersRegistered = true;
        } catch (Throwable e) {
            listenersRegistered = false;
        }
    }

    public static void runPendingAction(Activity activity) {
        if (activity == null) {
            return;
        }

        if (activity.isFinishing()) {
            return;
        }

        if (activity.isDestroyed()) {
            return;
        }

        int status = getShizukuStatus(activity);
        PermissionRequestFactory current = callback;
        if (current != null) {
            current.onStateChanged();
        }

        if (status == 5) {
            Runnable action = pendingAction;
            if (action != null) {
                // Cleared before running, so the action runs once even if it calls back into this
                // class or throws.
                pendingAction = null;
                action.run();
            }
        }
    }

    /**
     * Only makes sure the listeners are registered and reports no status.
     */
    public static void checkAvailability() {
        registerListeners();
    }
}
