/*
 * Exercises MainActivity's login dialog: pasting, local format checks, a submit that saves the key
 * and then fails the environment check, the get-key button, the return deep link with its bounded
 * retries, and a background recheck that closes the gate. Each test starts from
 * ScreenTestSupport.reset and reads KeyManager's static fields directly. Asynchronous work is
 * awaited with waitFor, or by idling the main looper.
 */
package com.solnolia.skinff;

import static com.solnolia.skinff.ScreenTestSupport.GOOD_KEY;
import static com.solnolia.skinff.ScreenTestSupport.snackbar;
import static com.solnolia.skinff.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import stubs.server.StubServer;
import unnamed.KeyManager;
import unnamed.RemoteConfig;
import unnamed.StorageInstaller;

/** The licence gate through MainActivity, against the stand-in server, which refuses every key. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LicenceGateTest {
    /**
     * The test expects this text both in the status view and as a toast when the environment check
     * fails.
     */
    private static final String UNSAFE = "Phát hiện môi trường không an toàn";
    private Context app;

    @Before
    public void setUp() throws Exception {
        app = ScreenTestSupport.reset();
    }

    /**
     * Types into the field and taps login, then idles the main looper so that refusals posted from
     * the click have shown their snackbar before the caller asserts.
     */
    private static void submit(MainActivity activity, String typed) {
        activity.keyInput.setText(typed);
        activity.loginDialog.findViewById(R.id.btnLogin).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void pasteNormalisesTheClipboardKeyIntoTheField() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The clip is lower case and has surrounding spaces, and the paste button is expected to
        // turn it into the normalised GOOD_KEY.
        app.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText("k", " solnolia-abcde-12345 "));
        activity.loginDialog.findViewById(R.id.btnPaste).performClick();
        assertEquals(GOOD_KEY, activity.keyInput.getText().toString());
    }

    @Test
    public void emptyAndBadlyFormedKeysAreRefusedWithoutAskingTheServer() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Blank input and a wrong prefix are both caught before any save or request: no key is
        // stored, checkedOnline stays false and the dialog stays open.
        submit(activity, "  ");
        assertEquals("Nhập key trước khi đăng nhập", snackbar(activity));
        submit(activity, "MODLITE-ABCDE-12345");
        assertEquals("Key không đúng định dạng SOLNOLIA-XXXXX-XXXXX", snackbar(activity));
        assertEquals("", StorageInstaller.loadSavedKey(app));
        assertFalse(KeyManager.checkedOnline);
        assertTrue(activity.loginDialog.isShowing());
    }

    @Test
    public void wellFormedKeyIsSavedAndRefusedInAnUnsafeEnvironment() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The key passes the local format check. The check then runs off the main thread, so the
        // wait ends only once verification is over and the status shows the unsafe message.
        submit(activity, "solnolia-abcde-12345");
        waitFor(() -> !activity.verifyingKey && UNSAFE.equals(String.valueOf(activity.loginStatusView.getText())));
        assertEquals(UNSAFE, ShadowToast.getTextOfLatestToast());
        // The key is saved even though the check fails.
        assertEquals(GOOD_KEY, StorageInstaller.loadSavedKey(app));
        assertFalse("no request without the environment check", KeyManager.checkedOnline);
        assertFalse(KeyManager.isKeyValid());
        assertFalse("the check lock is released", KeyManager.checking);
        assertTrue(activity.loginDialog.isShowing());
        assertEquals("Chưa đăng nhập", activity.keyMetaView.getText().toString());
    }

    @Test
    public void getKeyPutsTheDeviceKeyInTheFieldButOpensNoUnsignedPage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.loginDialog.findViewById(R.id.btnGetKey).performClick();
        // No signed request can be made here (no native signer, no AndroidKeyStore): nothing opens.
        assertEquals("SOLNOLIA-ERROR-00000", activity.keyInput.getText().toString());
        // The fallback key is saved as well, so loadSavedKey returns it afterwards;
        // LicenceRulesTest shows it passes the format check.
        assertEquals("SOLNOLIA-ERROR-00000", StorageInstaller.loadSavedKey(app));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The failed press leaves no get-key flow pending.
        assertFalse(activity.hasPendingGetKeyFlow());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Không "));
    }

    @Test
    public void returnFromGetKeyPageChecksAtOnceAndRetriesAtMostFourTimes() throws Exception {
        // With a saved key, the launch starts a verification. The wait lets that first check
        // finish before the deep link arrives.
        StorageInstaller.saveKey(app, GOOD_KEY);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        waitFor(() -> !activity.verifyingKey);
        // Clearing the status lets the next wait detect the text written by the check that the
        // return link triggers.
        activity.loginStatusView.setText("");
        // newIntent delivers the return link to the already running activity.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("skinff://getkey-complete")));
        waitFor(() -> !activity.verifyingKey && activity.loginStatusView.getText().length() > 0);
        assertEquals("checked at once on return", "Nhập key hoặc bấm Lấy Key để vượt link", activity.loginStatusView.getText().toString());
        assertEquals("an unsafe environment is not retried", 0, activity.getKeyRetryCount);
        // Five manual retries are made, but the count stops at 4.
        for (int i = 0; i < 5; i++) {
            activity.retryGetKeyCheck();
        }
        assertEquals(4, activity.getKeyRetryCount);
        // After the capped retries the status still shows the returned-and-syncing message, and
        // the key stays invalid.
        assertEquals("Đã quay lại từ trang Lấy Key. Đang đồng bộ máy chủ...", activity.loginStatusView.getText().toString());
        assertFalse(KeyManager.isKeyValid());
    }

    @Test
    public void backgroundRecheckRefusalClosesTheGateAtTheNextRefresh() throws Exception {
        // With a saved key and the gate opened by behindGate, the screen starts logged in, shows 3
        // days left and has no login dialog.
        StorageInstaller.saveKey(app, GOOD_KEY);
        ScreenTestSupport.behindGate(new RemoteConfig(), true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertEquals("Key còn 3 ngày", activity.keyMetaView.getText().toString());
        assertNull(activity.loginDialog);
        // nextCheckAt 0 makes the recheck due, so the pause-resume cycle starts a background
        // check.
        KeyManager.nextCheckAt = 0L;
        controller.pause().resume();
        waitFor(() -> KeyManager.checkedOnline && !KeyManager.checking);
        // The server's refusal text is kept in lastError.
        assertEquals(StubServer.REFUSAL, KeyManager.lastError);
        // Advances 30 seconds of looper time so the delayed refresh runs; only then does the login
        // dialog come back.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertTrue(activity.loginDialog.isShowing());
        assertEquals("Chưa đăng nhập", activity.keyMetaView.getText().toString());
    }
}
