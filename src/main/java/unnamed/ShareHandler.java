/*
 * Checks install requests and queues each one on a single-thread executor, so the installs run
 * strictly in order. A shared atomic counter tracks requests not yet started. The caller's thread
 * raises it when a request is queued, and the task lowers it when it starts. Every change of state
 * is posted to the main thread with that count. Each task looks up the live main screen through
 * activityRef and falls back to the activity that queued it, so results can reach a screen that
 * was recreated in the meantime.
 */
package unnamed;

import com.solnolia.skinff.MainActivity;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Install queue of catalog items. Installs run one at a time on a background thread: download
 * the item's ZIP and copy it into the chosen game (StorageInstaller.installZip). The queue state is
 * shown in the main screen's status line (callback) and each result as a snackbar.
 */
public final class ShareHandler {
    /** Status line of the live main screen; null while none exists. */
    public static volatile MainScreenHolder callback;
    /** The live main screen, used for installs queued by an earlier instance. */
    public static volatile WeakReference<MainActivity> activityRef;

    private static final ExecutorService QUEUE = Executors.newSingleThreadExecutor();
    /** Installs queued and not started yet. */
    private static final AtomicInteger WAITING = new AtomicInteger();

    /**
     * Identical to handle; kept as a second entry point.
     */
    public static void install(MainActivity activity, ModItem item, boolean isMax) {
        handle(activity, item, isMax);
    }

    public static void handle(final MainActivity activity, final ModItem item, final boolean isMax) {
        // Null input is dropped without any message.
        if (activity == null || item == null) {
            return;
        }
        // A missing or empty title shows as a generic placeholder in every message.
        final String name = item.title == null || item.title.isEmpty() ? "mod" : item.title;
        final String link = item.zipUrl == null ? "" : item.zipUrl;
        // An item with no ZIP link gets an error snackbar and is never counted or queued.
        if (link.isEmpty()) {
            SnackbarHelper.show(activity, "Mod này chưa có file cài", 2);
            return;
        }
        final String game = isMax ? "FF MAX" : "FF";
        // Example: with one install running and none waiting, a new request gives 1 and only
        // updates the status line; a further request before that one starts gives 2 and also shows
        // the queued snackbar.
        int waiting = WAITING.incrementAndGet();
        if (waiting > 1) {
            SnackbarHelper.show(activity, "Đã thêm " + name + " vào hàng chờ", 0);
        }
        report("Chờ cài " + name + " (" + game + ")", waiting);
        QUEUE.execute(new Runnable() {
            @Override
            public void run() {
                // Lowered as the task starts, so the shown count excludes the install now running.
                int left = WAITING.decrementAndGet();
                MainActivity host = currentActivity(activity);
                report("Đang cài " + name + " (" + game + ")...", left);
                try {
                    // Runs on the queue thread, so a long install holds back only later queued
                    // items and not the UI.
                    StorageInstaller.installZip(host, link, isMax);
                    SnackbarHelper.show(currentActivity(host), "Đã cài " + name + " vào " + game, 1);
                } catch (Exception e) {
                    String message = e.getMessage() == null ? "Lỗi không xác định" : e.getMessage();
                    SnackbarHelper.show(currentActivity(host), "Cài " + name + " thất bại: " + message, 2);
                } finally {
                    // Runs after success or failure and resets the status with whatever count is
                    // waiting at that moment.
                    report("Sẵn sàng", WAITING.get());
                }
            }
        });
    }

    private static MainActivity currentActivity(MainActivity fallback) {
        WeakReference<MainActivity> ref = activityRef;
        MainActivity live = ref == null ? null : ref.get();
        // A collected or destroyed screen is skipped in favour of fallback, which itself is not
        // checked.
        return live != null && !live.isDestroyed() ? live : fallback;
    }

    /** Shows status and the number still waiting in the status line (DispatchRunnable mode 4). */
    private static void report(final String status, final int waiting) {
        // Posted to the main handler so the status views are touched on the main thread; callback
        // is read when the post runs, not when it is queued.
        SnackbarHelper.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                new DispatchRunnable(callback, waiting, 4, status).run();
            }
        });
    }
}
