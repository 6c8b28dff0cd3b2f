package unnamed;

import com.solnolia.skinff.GlueModCreatorActivity;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Work on one saved glue mod. Modes 0 and 3 run on ioExecutor once storage access is granted;
 * they hand their result to modes 1 and 4 on the UI thread.
 * mode 0: install the saved mod into the game again.
 * mode 1: report an install (error is null on success).
 * mode 3: delete the saved mod; if it is the one installed, the game's original file is restored
 *         first.
 * mode 4: report a delete (also used by ModWorkRunnable's delete without storage access).
 */
public final class LibraryTask implements Runnable {
    public final GlueModCreatorActivity activity;
    public final ArchiveEntry entry;
    public final int mode;
    public final Exception error;

    public LibraryTask(GlueModCreatorActivity activity, ArchiveEntry entry, int mode) {
        this(activity, entry, mode, null);
    }

    public LibraryTask(GlueModCreatorActivity activity, ArchiveEntry entry, int mode, Exception error) {
        this.activity = activity;
        this.entry = entry;
        this.mode = mode;
        this.error = error;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: {
                Exception failure = null;
                try {
                    if (!entry.modDir().isDirectory()) {
                        throw new Exception("Bản mod đã lưu bị hỏng");
                    }
                    ShizukuModInstaller.installMod(activity, entry.modDir(), entry.isMax);
                    ShizukuModInstaller.markInstalled(activity, entry);
                } catch (Exception e) {
                    failure = e;
                }
                activity.runOnUiThread(new LibraryTask(activity, entry, 1, failure));
                return;
            }
            case 3: {
                Exception failure = null;
                try {
                    if (ShizukuModInstaller.isInstalled(activity, entry)) {
                        StorageInstaller.restoreFiles(activity, entry.isMax,
                            new ArrayList<>(Collections.singletonList(ShizukuModInstaller.BUNDLE_DIR + "/" + entry.bundleName)));
                    }
                    ModStorage.delete(activity, entry);
                } catch (Exception e) {
                    failure = e;
                }
                activity.runOnUiThread(new LibraryTask(activity, entry, 4, failure));
                return;
            }
            case 1:
                if (!activity.canUpdateUi()) return;
                activity.setBusy("", false);
                if (error == null) {
                    // Installing one mod replaces whatever was installed for the same bundle, so
                    // every row's flag is read again.
                    for (EntryFlagPair pair : activity.managerAdapter.items) {
                        pair.removable = ShizukuModInstaller.isInstalled(activity, pair.entry);
                    }
                    activity.managerAdapter.notifyDataSetChanged();
                    activity.managerAdapter.focusEntry(entry);
                    SnackbarHelper.show(activity, "Đã cài mod keo đã lưu", 1);
                } else {
                    SnackbarHelper.show(activity, "Không cài được mod: " + GlueModCreatorActivity.errorMessage(error), 2);
                }
                return;
            default:
                if (!activity.canUpdateUi()) return;
                activity.setBusy("", false);
                if (error == null) {
                    ArrayList<EntryFlagPair> items = activity.managerAdapter.items;
                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i).entry.id.equals(entry.id)) {
                            items.remove(i);
                            activity.managerAdapter.notifyItemRemoved(i);
                            break;
                        }
                    }
                    activity.updateManagerVisibility(items.size());
                    SnackbarHelper.show(activity, "Đã xóa mod keo", 1);
                } else {
                    SnackbarHelper.show(activity, "Không xóa được mod: " + GlueModCreatorActivity.errorMessage(error), 2);
                }
        }
    }
}
