/*
 * Checks the licence rules by calling KeyManager, StorageInstaller and RemoteConfig statics
 * directly, without going through a screen. applyState is given an expiry time, and the tests read
 * back daysLeft, nextCheckAt and validity from public static fields. They also set the cooldown
 * and deferral flags by hand to see how they gate a due check. reset in setUp gives each test a
 * fresh context.
 */
package com.solnolia.skinff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import unnamed.KeyManager;
import unnamed.LicenseException;
import unnamed.RemoteConfig;
import unnamed.StorageInstaller;

/** Rules under the licence gate: key format, expiry arithmetic, recheck deferral, failed checks, forced updates. */
@RunWith(RobolectricTestRunner.class)
public class LicenceRulesTest {
    /**
     * Used for one-day offsets from now in the expiry and recheck tests.
     */
    private static final long DAY = KeyManager.DAY_MS;
    private Context app;

    @Before
    public void setUp() throws Exception {
        app = ScreenTestSupport.reset();
    }

    @Test
    public void keyFormatIsSolnoliaWithTwoGroupsOfFourToEightAfterNormalising() {
        // Spaces are removed and case is ignored before matching, even inside the second group, so
        // "1234 5678" counts as one 8-character group.
        assertTrue(StorageInstaller.isValidKeyFormat(" solnolia-abcd-1234 5678 "));
        assertTrue("the device fallback key", StorageInstaller.isValidKeyFormat("SOLNOLIA-ERROR-00000"));
        // Rejected in turn: a 3-character group, a 9-character group, a wrong prefix and an
        // underscore.
        assertFalse(StorageInstaller.isValidKeyFormat("SOLNOLIA-ABC-12345"));
        assertFalse(StorageInstaller.isValidKeyFormat("SOLNOLIA-ABCDE-123456789"));
        assertFalse(StorageInstaller.isValidKeyFormat("MODLITE-ABCDE-12345"));
        assertFalse(StorageInstaller.isValidKeyFormat("SOLNOLIA-AB_DE-12345"));
        assertFalse(StorageInstaller.isValidKeyFormat(null));
    }

    @Test
    public void daysLeftRoundUpAndAnExpiredKeyStopsBeingValid() throws Exception {
        long now = System.currentTimeMillis();
        // Days round up: one day plus a minute left gives 2, and one day minus a minute gives 1.
        KeyManager.applyState(now + DAY + 60000L, 0L, null);
        assertEquals(2, KeyManager.daysLeft);
        KeyManager.applyState(now + DAY - 60000L, 0L, null);
        assertEquals(1, KeyManager.daysLeft);
        // An expiry 150 ms ahead is valid now. After a 200 ms sleep, refreshState reads the clock
        // again and marks the key expired, with 0 days and the expiry message.
        KeyManager.applyState(now + 150L, 0L, null);
        assertTrue(KeyManager.isKeyValid());
        Thread.sleep(200L);
        KeyManager.refreshState(app);
        assertFalse(KeyManager.isKeyValid());
        assertEquals(0, KeyManager.daysLeft);
        assertEquals("Key đã hết hạn. Bấm Lấy Key để vượt link.", KeyManager.lastError);
    }

    @Test
    public void nextCheckDefaultsToHalfAnHourButNeverAfterExpiryAndFailuresDeferIt() {
        long now = System.currentTimeMillis();
        // With only an expiry a day away, the next check falls about DEFAULT_RECHECK_MS from now;
        // the one-second window absorbs the time applyState takes.
        KeyManager.applyState(now + DAY, 0L, null);
        long next = KeyManager.nextCheckAt - now;
        assertTrue(next >= KeyManager.DEFAULT_RECHECK_MS - 1000L && next <= KeyManager.DEFAULT_RECHECK_MS + 1000L);
        // With the expiry a minute away, nextCheckAt is capped at the expiry, even though a time a
        // day later is passed as the second argument.
        KeyManager.applyState(now + 60000L, now + DAY, null);
        assertEquals(now + 60000L, KeyManager.nextCheckAt);
        // A past nextCheckAt alone makes a check due, which is the baseline for the two deferrals
        // below.
        KeyManager.nextCheckAt = now - 1L;
        assertTrue(KeyManager.isCheckDue());
        // An active cooldown that ends a minute from now overrides the due check.
        KeyManager.cooldownActive = true;
        KeyManager.cooldownUntil = now + 60000L;
        assertFalse("a failed foreground check defers", KeyManager.isCheckDue());
        KeyManager.cooldownActive = false;
        // verifyDeferred with a future deferredUntil blocks shouldRecheck in the same way.
        KeyManager.verifyDeferred = true;
        KeyManager.deferredUntil = now + 60000L;
        assertFalse("a failed background check defers", KeyManager.shouldRecheck());
    }

    private static String checkFailure(Context app) {
        // Returns the LicenseException message from checkKey and fails the test if checkKey
        // returns normally; the return null only satisfies the compiler after fail.
        try {
            KeyManager.checkKey(app);
            fail("accepted");
            return null;
        } catch (LicenseException e) {
            return e.getMessage();
        }
    }

    @Test
    public void checksThatCannotAskTheServerFailAndKeepTheCurrentState() {
        KeyManager.applyState(System.currentTimeMillis() + DAY, 0L, null);
        // With no saved key, checkKey fails at once with the no-key message.
        assertEquals("Chưa có key. Nhập key hoặc bấm Lấy Key để vượt link.", checkFailure(app));
        StorageInstaller.saveKey(app, ScreenTestSupport.GOOD_KEY);
        // The skinff.server property sends the check to the test server's /files path, which
        // answers HTTP 405.
        System.setProperty("skinff.server", ScreenTestSupport.server.baseUrl() + "/files");
        assertEquals("Máy chủ key lỗi (HTTP 405)", checkFailure(app));
        assertTrue("an unanswered check does not close the gate", KeyManager.isKeyValid());
    }

    @Test
    public void updateIsForcedOnlyForANewerVersion() throws Exception {
        // latestVersion 1.10 forces an update only for an older running version. 1.9 counts as
        // older, so parts are compared as numbers, not as text; 1.10 is equal and 1.10.1 is newer.
        // forceUpdate false never forces.
        JSONObject json = new JSONObject().put("forceUpdate", true).put("latestVersion", "1.10");
        assertTrue(RemoteConfig.fromJson(json, "1.9").isForceUpdate());
        assertFalse(RemoteConfig.fromJson(json, "1.10").isForceUpdate());
        assertFalse(RemoteConfig.fromJson(json, "1.10.1").isForceUpdate());
        assertFalse(RemoteConfig.fromJson(json.put("forceUpdate", false), "1.0").isForceUpdate());
    }
}
