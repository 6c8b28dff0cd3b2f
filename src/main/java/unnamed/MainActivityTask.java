/*
 * Runs one of many MainActivity actions, chosen by an integer kind, so one Runnable class covers
 * many posted tasks. Kinds 0 and 10 do work and then deliver results by posting further tasks to
 * the activity's uiHandler. Those follow-ups decide the screen state: account refresh, a deferred
 * retry, or the login dialog. Most UI kinds first check that the activity is not finishing, and
 * many branch on KeyManager.isKeyValid.
 */
package unnamed;

import android.content.Intent;
import android.os.Handler;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solnolia.skinff.GlueModCreatorActivity;
import com.solnolia.skinff.MainActivity;

import java.util.ArrayList;
import java.util.Collections;

public final class MainActivityTask implements Runnable {
    public final MainActivity activity;
    /**
     * Selects the branch in run. Values 0 to 18 have their own cases, and any other value falls to
     * default.
     */
    public final int kind;

    public MainActivityTask(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                MainActivity host = activity;
                Handler handler = host.uiHandler;
                try {
                    // Success posts kind 5. A LicenseException defers rechecks for 60 seconds and
                    // posts kind 6. Any other failure clears the stored key and posts kind 7.
                    KeyManager.verifyStoredKey(host);
                    handler.post(new MainActivityTask(host, 5));
                } catch (LicenseException e) {
                    KeyManager.verifyDeferred = true;
                    KeyManager.deferredUntil = System.currentTimeMillis() + 60000L;
                    handler.post(new MainActivityTask(host, 6));
                } catch (Exception e) {
                    KeyManager.clearKey(host);
                    handler.post(new MainActivityTask(host, 7));
                } finally {
                    // Runs on every outcome, after the follow-up has been posted.
                    KeyManager.endVerification();
                }
                return;
            }
            case 1: {
                MainActivity host = activity;
                // Shares the pending item only while a valid key exists.
                if (host.pendingItem != null && KeyManager.isKeyValid()) {
                    ShareHandler.handle(host, host.pendingItem, host.pendingIsMax);
                }
                return;
            }
            case 2: {
                MainActivity host = activity;
                KeyManager.reloadKey(host);
                if (KeyManager.isKeyValid()) {
                    TextView textView = host.keyMetaView;
                    if (textView != null) {
                        textView.setText("Key còn " + KeyManager.daysLeft + " ngày");
                    }
                    // Reschedules the refresh only while the reloaded key is valid.
                    host.scheduleRefresh();
                } else {
                    // Cancels the pending refreshTask before showing login, so no refresh fires
                    // while logged out.
                    host.uiHandler.removeCallbacks(host.refreshTask);
                    if (!host.isFinishing()) {
                        host.loggedIn = false;
                        TextView textView2 = host.keyMetaView;
                        if (textView2 != null) {
                            textView2.setText("Chưa đăng nhập");
                        }
                        host.showLoginDialog();
                    }
                }
                return;
            }
            case 3: {
                MainActivity host = activity;
                host.notifyAdapterChanged();
                return;
            }
            case 4: {
                MainActivity host = activity;
                // Rechecks only when the key is valid and KeyManager reports that a recheck is
                // due.
                if (!host.isFinishing() && KeyManager.isKeyValid() && KeyManager.shouldRecheck()) {
                    host.checkKeyAsync();
                    return;
                }
                return;
            }
            case 5: {
                MainActivity host = activity;
                if (!host.isFinishing()) {
                    // Validity is read again after verification, so an invalid key still leads to
                    // the login dialog.
                    if (KeyManager.isKeyValid()) {
                        host.refreshAccountState();
                        return;
                    }
                    host.loggedIn = false;
                    host.keyMetaView.setText("Chưa đăng nhập");
                    host.showLoginDialog();
                    return;
                }
                return;
            }
            case 6: {
                MainActivity host = activity;
                // After a deferred failure, refreshes only if a key is still valid; otherwise the
                // screen is left as it is.
                if (!host.isFinishing() && KeyManager.isKeyValid()) {
                    host.refreshAccountState();
                    return;
                }
                return;
            }
            case 7: {
                MainActivity host = activity;
                if (!host.isFinishing()) {
                    host.loggedIn = false;
                    host.keyMetaView.setText("Chưa đăng nhập");
                    host.showLoginDialog();
                    return;
                }
                return;
            }
            case 8: {
                MainActivity host = activity;
                if (host.isFinishing() || host.isDestroyed()) {
                    return;
                }
                // Falls through in order: a valid key refreshes, a non-blank saved key is checked
                // again, and otherwise checkKeyOnResume runs.
                if (KeyManager.isKeyValid()) {
                    host.refreshAccountState();
                    return;
                } else if (StorageInstaller.isNotBlank(StorageInstaller.readSavedKey(host))) {
                    host.checkKeyAsync();
                    return;
                } else {
                    host.checkKeyOnResume();
                    return;
                }
            }
            case 9: {
                MainActivity host = activity;
                if (host.isFinishing() || host.isDestroyed()) {
                    return;
                }
                host.startActivity(new Intent(host, GlueModCreatorActivity.class));
                return;
            }
            case 10: {
                MainActivity host = activity;
                Handler resultHandler = host.uiHandler;
                try {
                    FileUtils.prepareStorage(host);
                    ArrayList items = FileUtils.loadItems(host);
                    // Items are sorted off the UI thread before being handed over.
                    Collections.sort(items, new ItemComparator(5));
                    resultHandler.post(new StatusRunnable(host, 5, items));
                    // break leaves the switch but still runs finally. The result post therefore
                    // always precedes kind 16: success posts StatusRunnable 5 and then kind 16.
                    break;
                } catch (Exception e) {
                    resultHandler.post(new StatusRunnable(host, 6, e));
                } finally {
                    resultHandler.post(new MainActivityTask(host, 16));
                }
                return;
            }
            case 11: {
                MainActivity host = activity;
                RecyclerView recyclerView = host.cardList;
                if (recyclerView != null) {
                    // During layout computation, the scroll is deferred by posting kind 11 to the
                    // list again, and this repeats until layout ends.
                    if (recyclerView.isComputingLayout()) {
                        host.cardList.post(new MainActivityTask(host, 11));
                        return;
                    } else {
                        host.cardList.scrollToPosition(0);
                        return;
                    }
                }
                return;
            }
            case 12: {
                MainActivity host = activity;
                // Verifies only when no valid key exists yet and a get-key flow is pending.
                if (!host.isFinishing() && !host.isDestroyed() && !KeyManager.isKeyValid() && host.hasPendingGetKeyFlow()) {
                    host.verifyKey(true, false);
                    return;
                }
                return;
            }
            case 13: {
                MainActivity host = activity;
                host.applyTitleGradient();
                return;
            }
            case 14:
                MainActivity.hideLoginProgress(activity);
                return;
            case 15: {
                MainActivity host = activity;
                host.refreshAccountState();
                return;
            }
            case 16: {
                MainActivity host = activity;
                // Ends loading: clears the flag and hides the skeleton before rendering the list.
                host.loadingItems = false;
                host.setSkeletonVisible(false);
                host.renderList();
                return;
            }
            case 17: {
                MainActivity host = activity;
                host.setSkeletonVisible(true);
                return;
            }
            case 18: {
                MainActivity host = activity;
                host.applyItemDiff();
                return;
            }
            // Refreshes account state first, then opens the performance dialog.
            default: {
                MainActivity host = activity;
                host.refreshAccountState();
                host.showPerformanceDialog(true);
                return;
            }
        }
    }
}
