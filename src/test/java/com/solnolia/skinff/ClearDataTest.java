package com.solnolia.skinff;

import static com.solnolia.skinff.InstallTest.BUNDLE;
import static com.solnolia.skinff.InstallTest.FF;
import static com.solnolia.skinff.InstallTest.MAX;
import static com.solnolia.skinff.InstallTest.gameDir;
import static com.solnolia.skinff.ScreenTestSupport.snackbar;
import static com.solnolia.skinff.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Build;
import android.view.View;
import java.io.File;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import stubs.shizuku.ShizukuStandIn;
import unnamed.RemoteConfig;

/** Clear data FF / FF MAX from the drawer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClearDataTest {
    /**
     * Captures the real SDK level before any test overwrites the static field, so tearDown can put
     * it back.
     */
    private final int sdk = Build.VERSION.SDK_INT;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Application app = (Application) ScreenTestSupport.reset();
        InstallTest.installGame(app, FF);
        InstallTest.installGame(app, MAX);
        // The gate state is applied before the activity is built, because setup() runs the
        // activity's creation with whatever state is current at that moment.
        ScreenTestSupport.behindGate(new RemoteConfig(), true);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        ShizukuStandIn.uninstall();
    }

    /** Drawer row, then "XÓA DATA" in the confirmation. */
    private void confirmClear(int row) {
        main.findViewById(row).performClick();
        // Idling lets the row click show its confirmation dialog; without it, getLatestDialog
        // would not yet return that dialog.
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirmYes).performClick();
        // This second idle runs the work the confirm click posted; the clear may still finish off
        // the main thread, which is why the tests then poll clearingData.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void clearEmptiesTheChosenGameThroughShizukuAndLeavesTheOther() throws Exception {
        ShizukuStandIn shizuku = ShizukuStandIn.install(main);
        // A dot-file in the FF directory, so the empty-listing assertion below also proves that
        // hidden entries are removed.
        InstallTest.write(new File(gameDir(FF), ".hidden"), "x");
        confirmClear(R.id.rowClearFfth);
        waitFor(() -> !main.clearingData);
        assertEquals("Đã clear data FFTH", snackbar(main));
        assertTrue("cleared as the shell user", shizuku.commands().stream().anyMatch(c -> c.startsWith("rm -rf ")));
        // Comparing with an empty array, rather than null, also proves the directory itself still
        // exists: File.list() returns null for a missing directory.
        assertArrayEquals(new String[0], gameDir(FF).list());
        assertTrue(new File(gameDir(MAX), BUNDLE).isFile());
        assertEquals(View.GONE, main.queueView.getVisibility());
    }

    @Test
    public void belowAndroid10TheGrantOfRequest9988ResumesThePendingClear() throws Exception {
        // Faking SDK 28 takes the pre-Android-10 path, where the clear first needs
        // WRITE_EXTERNAL_STORAGE.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        confirmClear(R.id.rowClearFfmax);
        // At this point only the pending flag and the permission request exist; the MAX bundle is
        // still on disk, so nothing is deleted before the grant.
        assertTrue(main.pendingClearData);
        assertEquals(9988, shadowOf(main).getLastRequestedPermission().requestCode);
        assertTrue(new File(gameDir(MAX), BUNDLE).isFile());
        // The shadow must hold the grant before the callback runs, so that any permission re-check
        // inside the callback passes.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric does not deliver the result on its own, so the callback is called by hand; a
        // result of 0 is PERMISSION_GRANTED.
        main.onRequestPermissionsResult(9988, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
        waitFor(() -> !main.clearingData);
        assertEquals("Đã clear data FFMax", snackbar(main));
        // The pending flag is cleared once the resumed clear has run, and only MAX is emptied
        // while FF keeps its bundle.
        assertFalse(main.pendingClearData);
        assertArrayEquals(new String[0], gameDir(MAX).list());
        assertTrue(new File(gameDir(FF), BUNDLE).isFile());
    }
}
