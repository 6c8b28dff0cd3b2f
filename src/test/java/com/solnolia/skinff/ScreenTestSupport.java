package com.solnolia.skinff;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import stubs.server.StubServer;
import unnamed.AnnouncementHolder;
import unnamed.FileUtils;
import unnamed.KeyManager;
import unnamed.RemoteConfig;
import unnamed.StorageInstaller;

/** Shared set-up of the main-screen tests: the stand-in server, clean app state, bounded waits. */
final class ScreenTestSupport {
    static final String GOOD_KEY = "SOLNOLIA-ABCDE-12345";
    static StubServer server;
    static File data;

    private ScreenTestSupport() {
    }

    /** Starts the stand-in once per JVM, points the app at it and empties the app's static state. */
    static Context reset() throws Exception {
        // The fields are static, so the server and its temporary data folder are made once and
        // reused by every later test.
        if (server == null) {
            data = Files.createTempDirectory("stubdata").toFile();
            server = StubServer.start(data, 0);
            StubServer.trustInThisJvm(server);
        }
        System.setProperty("skinff.server", server.baseUrl());
        // Every test starts with no catalog, so the server answers 404 until a test writes one.
        catalog(null);
        KeyManager.applyState(0L, 0L, new RemoteConfig());
        // These flags and caches are static, so without resetting them one test's online check,
        // key or context would carry into the next.
        KeyManager.checking = false;
        KeyManager.checkedOnline = false;
        KeyManager.lastCheckAt = 0L;
        StorageInstaller.cachedKey = null;
        FileUtils.appContext = null;
        FileUtils.cachedLastUpdated = -1L;
        return RuntimeEnvironment.getApplication();
    }

    /** Writes the server's catalog.json; null removes it (the server then answers 404). */
    static void catalog(String json) throws Exception {
        File file = new File(data, "catalog.json");
        if (json == null) {
            // The result of delete is not checked, so removing an absent catalog does nothing.
            file.delete();
        } else {
            Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A key the server accepted, expiring in 2 days and 1 hour (3 days left), as the test's own call. */
    static void behindGate(RemoteConfig config, boolean announcementSeen) {
        long now = System.currentTimeMillis();
        // Expiry is now plus two days and one hour; the second value is now plus one hour.
        KeyManager.applyState(now + 2 * KeyManager.DAY_MS + 3600000L, now + 3600000L, config);
        RuntimeEnvironment.getApplication().getSharedPreferences("feature_announcements", 0).edit()
                .putBoolean(AnnouncementHolder.announcementKey(), announcementSeen).commit();
    }

    /** Idles the main looper until the condition holds; fails after 15 s. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // System.nanoTime is not moved by wall-clock changes; a condition that throws ends the
        // wait with its exception.
        long end = System.nanoTime() + 30_000_000_000L;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            if (System.nanoTime() > end) {
                fail("condition not met within 30 s");
            }
            Thread.sleep(20);
        }
    }

    /** Text of the newest snackbar on the activity, or "" when none. */
    static String snackbar(Activity activity) {
        ShadowLooper.idleMainLooper();
        // A one-element array lets the recursive walk overwrite the result; the walk goes depth
        // first in child order, so the last snackbar text met is returned.
        String[] last = {""};
        collect(activity.findViewById(android.R.id.content), last);
        return last[0];
    }

    private static void collect(View view, String[] last) {
        if (view.getId() == com.google.android.material.R.id.snackbar_text) {
            last[0] = String.valueOf(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), last);
            }
        }
    }
}
