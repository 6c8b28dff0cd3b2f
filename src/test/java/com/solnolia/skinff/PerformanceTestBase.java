package com.solnolia.skinff;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.SeekBar;
import android.widget.TextView;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import stubs.shizuku.DeviceSettings;
import stubs.shizuku.ShizukuStandIn;
import unnamed.AnnouncementHolder;
import unnamed.KeyManager;

/** A device with Shizuku running and both games installed; the app behind the licence gate. */
abstract class PerformanceTestBase {
    static final String FF = "com.dts.freefireth";
    static final String MAX = "com.dts.freefiremax";
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds the settings, device_config entries and game modes the shell commands read and write;
     * JUnit builds a new instance per test, so each test starts from an empty device.
     */
    final DeviceSettings device = new DeviceSettings();
    ShizukuStandIn shizuku;
    ActivityController<MainActivity> controller;

    @Before
    public void setUpDevice() {
        shizuku = ShizukuStandIn.install(app);
        shizuku.addHandler(device);
        for (String pkg : new String[] {FF, MAX}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = pkg;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        // The state a passed licence check leaves (the licence server stand-in refuses every key).
        KeyManager.applyState(System.currentTimeMillis() + 86_400_000L, 0L, null);
        // Marked seen so no announcement covers the screen at start; a test that wants it calls
        // announcementSeen(false) before start.
        announcementSeen(true);
    }

    @After
    public void tearDown() {
        ShizukuStandIn.uninstall();
        // KeyManager.applyState is static, so without this the licence state would outlive the
        // test.
        KeyManager.applyState(0L, 0L, null);
    }

    void announcementSeen(boolean seen) {
        app.getSharedPreferences("feature_announcements", 0).edit().putBoolean(AnnouncementHolder.KEY, seen).commit();
    }

    MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs whatever the activity posted during setup so the screen is complete before the test
        // looks at it.
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    /** Taps the drawer row and waits for the dialog's state check. */
    Dialog open(int row) {
        controller.get().findViewById(row).performClick();
        Dialog dialog = toolDialog();
        assertNotNull(dialog);
        settle(dialog);
        return dialog;
    }

    static Dialog toolDialog() {
        ShadowLooper.idleMainLooper();
        Dialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The last showing dialog with an action button wins, so the announcement or any other
            // dialog is skipped; null when none is showing.
            if (dialog.isShowing() && dialog.findViewById(R.id.btnPerformanceAction) != null) {
                found = dialog;
            }
        }
        return found;
    }

    /** Waits until the action button is usable again: the job and the state check after it ended. */
    static void settle(Dialog dialog) {
        // Returns at once if the button is already enabled, so it only waits when the tap disabled
        // the button for a job.
        waitFor(() -> dialog.findViewById(R.id.btnPerformanceAction).isEnabled());
    }

    /** Taps the action button (TỐI ƯU / KHÔI PHỤC) and waits for the outcome. */
    static void act(Dialog dialog) {
        dialog.findViewById(R.id.btnPerformanceAction).performClick();
        settle(dialog);
    }

    static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        settle(dialog);
    }

    /** Drags the sensitivity bar to the scale (200..1000) and lifts the finger. */
    static void slide(Dialog dialog, int scale) {
        SeekBar bar = dialog.findViewById(R.id.seekPerformanceSensitivity);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        // Progress 0 stands for scale 200, so 520 becomes progress 320 and 1000 becomes 800.
        bar.setProgress(scale - 200);
        listener.onStopTrackingTouch(bar);
        settle(dialog);
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static void waitFor(BooleanSupplier done) {
        // Wall-clock deadline of 15 s; each round runs posted main-thread work, then sleeps 5 ms
        // to give background threads time.
        long end = System.currentTimeMillis() + 15_000L;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }
}
