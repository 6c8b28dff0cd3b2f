/*
 * Reacts to Shizuku's binder dying. It posts to ShizukuManager.mainHandler, so the registered
 * callback's onStateChanged runs on that handler's thread.
 */
package unnamed;

import rikka.shizuku.Shizuku;

/**
 * Shizuku's service stopped: the attached screen is told its Shizuku state changed.
 */
public final class BinderDeadListener implements Shizuku.OnBinderDeadListener {
    @Override
    public final void onBinderDead() {
        ShizukuManager.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Copied into a local, so the null check and the call use the same callback even
                // if the field changes in between.
                PermissionRequestFactory current = ShizukuManager.callback;
                if (current != null) {
                    current.onStateChanged();
                }
            }
        });
    }
}
