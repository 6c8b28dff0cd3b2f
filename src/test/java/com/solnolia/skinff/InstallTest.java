/*
 * Drives the catalog install flow end to end in Robolectric. setUp registers two game packages,
 * each holding an original copy of BUNDLE under external storage, and serves a ZIP through
 * ScreenTestSupport.server. It also caches a one-item catalog and opens the gate. Tests launch
 * MainActivity, tap the first card to reach the detail screen, hand the detail screen's result
 * back with receiveResult, and then wait for the snackbar that the background install posts.
 * ShizukuStandIn is installed in every setUp to record shell commands, and tearDown uninstalls it.
 */
package com.solnolia.skinff;

import static com.solnolia.skinff.ScreenTestSupport.snackbar;
import static com.solnolia.skinff.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import stubs.shizuku.ShizukuStandIn;
import unnamed.FileUtils;
import unnamed.ItemViewHolder;
import unnamed.ModItem;
import unnamed.RemoteConfig;
import unnamed.ShareHandler;
import unnamed.StorageInstaller;

/** Card tap, detail screen and installing a catalog mod into the chosen game (Android 15, Shizuku). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InstallTest {
    static final String FF = "com.dts.freefireth";
    static final String MAX = "com.dts.freefiremax";
    /**
     * Relative path inside a game folder. The ZIP holds the same path under MAX, so installing
     * overwrites it and restore has an original copy to bring back.
     */
    static final String BUNDLE = "files/contentcache/Optional/android/gameassetbundles/optionalab_weapon_101.abc";
    private Context app;
    private ShizukuStandIn shizuku;
    private String zipUrl;

    @Before
    public void setUp() throws Exception {
        // Every later step registers packages and writes files against the context returned here,
        // so reset stays first.
        app = ScreenTestSupport.reset();
        shizuku = ShizukuStandIn.install(app);
        installGame(app, FF);
        installGame(app, MAX);
        // The URL path mirrors the file that the next line writes under ScreenTestSupport.data,
        // and the install test depends on the two matching.
        zipUrl = ScreenTestSupport.server.baseUrl() + "/files/mods/skin.zip";
        // Both entries are prefixed with the MAX package name, so the ZIP replaces BUNDLE, adds
        // one new file, and holds nothing for FF.
        zip(new File(ScreenTestSupport.data, "files/mods/skin.zip"), MAX + "/" + BUNDLE, "modded", MAX + "/files/added.txt", "new");
        RemoteConfig config = new RemoteConfig();
        // lastUpdated is 7 both here and in the cached catalog JSON below, so the config and the
        // cache describe the same catalog version.
        config.lastUpdated = 7L;
        // hasFf false is what hides the FF button in cardOpensDetailScreenWhoseButtonsAnswer, and
        // zipUrl points the item at the served ZIP.
        FileUtils.writeTextAtomically(FileUtils.catalogFile(app), "{\"lastUpdated\":7,\"items\":[{\"id\":\"s1\",\"title\":\"Skin A\",\"hasFf\":false,"
                + "\"subtitle\":\"Ngắn\",\"description\":\"Chi tiết\",\"videoUrl\":\"https://youtu.be/abc\",\"zipUrl\":\"" + zipUrl + "\"}]}");
        // true marks the announcement as seen, as MainScreenTest.launch does, so no announcement
        // dialog sits in front of the cards.
        ScreenTestSupport.behindGate(config, true);
    }

    @After
    public void tearDown() {
        // Pairs with ShizukuStandIn.install in setUp, so each test starts with its own freshly
        // installed instance.
        ShizukuStandIn.uninstall();
    }

    /**
     * A game's data folder under emulated external storage, for example Android/data/ plus MAX.
     * Both installGame and the assertions reach files through it.
     */
    static File gameDir(String pkg) {
        return new File(Environment.getExternalStorageDirectory(), "Android/data/" + pkg);
    }

    /** The game is installed and has its own copy of the bundle. */
    static void installGame(Context app, String pkg) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // Registering the package with the shadow package manager makes it look installed to code
        // that queries PackageManager.
        shadowOf(app.getPackageManager()).installPackage(info);
        // The text "original " plus the package name lets each assertion tell which game's copy a
        // file holds, and whether restore put it back.
        write(new File(gameDir(pkg), BUNDLE), "original " + pkg);
    }

    static void write(File file, String text) throws Exception {
        // Creates any missing parent folders first; Files.write then creates or truncates the
        // file.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** A ZIP of (entry name, text) pairs. */
    static void zip(File file, String... pairs) throws Exception {
        file.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            // Reads pairs two at a time: pairs[i] is the entry name and pairs[i + 1] is its text,
            // so the argument count must be even.
            for (int i = 0; i < pairs.length; i += 2) {
                out.putNextEntry(new ZipEntry(pairs[i]));
                out.write(pairs[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    /** Taps the first card; returns the detail screen started for request 2001. */
    private static CardDetailActivity openDetail(MainActivity main) {
        ((ItemViewHolder) main.cardList.findViewHolderForAdapterPosition(0)).card.performClick();
        // The card is expected to start the detail screen for a result, so the shadow records it
        // together with its request code.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(2001, started.requestCode);
        // Robolectric does not start the recorded intent by itself, so the detail activity is
        // built from it here.
        return Robolectric.buildActivity(CardDetailActivity.class, started.intent).setup().get();
    }

    /** Taps FF or FF MAX on the detail screen and hands its answer back to the main screen. */
    private static void choose(MainActivity main, CardDetailActivity detail, boolean max) {
        detail.findViewById(max ? R.id.btnFfMax : R.id.btnFf).performClick();
        // The detail screen only sets its result. The test passes that result code and intent to
        // main by hand, as the system would on return.
        ShadowActivity shadow = shadowOf(detail);
        // receiveResult looks up the request code by intent filter comparison, which checks the
        // component but not extras, so a bare intent for CardDetailActivity matches.
        Intent request = new Intent(main, CardDetailActivity.class);
        shadowOf(main).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
    }

    private MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void cardOpensDetailScreenWhoseButtonsAnswer() {
        MainActivity main = launch();
        CardDetailActivity detail = openDetail(main);
        // pendingItem is already set by the tap, before any result comes back.
        assertEquals("s1", main.pendingItem.id);
        assertEquals("Skin A", ((android.widget.TextView) detail.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("Chi tiết", ((android.widget.TextView) detail.findViewById(R.id.tvDesc)).getText().toString());
        // hasFf false in the catalog hides the FF button, while the MAX button stays visible.
        assertEquals(View.GONE, detail.findViewById(R.id.btnFf).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btnFfMax).getVisibility());
        detail.findViewById(R.id.btnVideo).performClick();
        Intent video = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("https://youtu.be/abc", video.getDataString());
        // A game button answers RESULT_OK with extra_is_max set to true for MAX, then finishes the
        // detail screen.
        detail.findViewById(R.id.btnFfMax).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertTrue(shadowOf(detail).getResultIntent().getBooleanExtra("extra_is_max", false));
        assertTrue(detail.isFinishing());
    }

    @Test
    public void installWritesTheZipIntoTheChosenGameAndRestorePutsTheOriginalsBack() throws Exception {
        MainActivity main = launch();
        choose(main, openDetail(main), true);
        // Runs the posted work that handles the result, so the queue view is already showing
        // before the install ends.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, main.queueView.getVisibility());
        assertTrue(main.queueView.getText().toString().contains("Skin A (FF MAX)"));
        // The install runs off the main thread. Waiting for either success or failure lets a
        // failure end the wait early, and the next assertEquals then shows the failure text
        // instead of a timeout.
        waitFor(() -> snackbar(main).startsWith("Đã cài") || snackbar(main).contains("thất bại"));
        assertEquals("Đã cài Skin A vào FF MAX", snackbar(main));
        // Both ZIP entries land in MAX's folder, while FF's copy of BUNDLE keeps its original
        // text.
        assertEquals("modded", read(new File(gameDir(MAX), BUNDLE)));
        assertEquals("new", read(new File(gameDir(MAX), "files/added.txt")));
        assertEquals("original " + FF, read(new File(gameDir(FF), BUNDLE)));
        assertTrue(shizuku.commands().contains("am force-stop " + MAX));
        // The queue view hides once the job is done, and waiting for that keeps restore from
        // overlapping the install.
        waitFor(() -> main.queueView.getVisibility() == View.GONE);

        // true selects MAX, and the paths are relative to the game folder. Restore brings back
        // BUNDLE's original text and deletes added.txt, which had no original.
        StorageInstaller.restoreFiles(main, true, List.of(BUNDLE, "files/added.txt"));
        assertEquals("original " + MAX, read(new File(gameDir(MAX), BUNDLE)));
        assertFalse(new File(gameDir(MAX), "files/added.txt").exists());
    }

    @Test
    public void failedInstallsEndInTheirOwnMessages() throws Exception {
        MainActivity main = launch();
        String base = ScreenTestSupport.server.baseUrl() + "/files/mods/";
        // A ZIP whose only entry has no game package folder in front of it.
        zip(new File(ScreenTestSupport.data, "files/mods/other.zip"), "readme.txt", "no game folder");
        // Each case is a URL, a target game and the expected failure reason. missing.zip is never
        // written, so the server answers 404.
        String[][] cases = {
                {base + "missing.zip", "MAX", "Server quá tải, vui lòng thử lại sau! (Lỗi tải từ Server: 404)"},
                {base + "other.zip", "MAX", "Không thấy folder gói game trong ZIP"},
        };
        // Both cases share the title, so their messages start alike. last holds the previous
        // snackbar in a one-element array, because a lambda can only read effectively final
        // locals. Requiring a new text stops the second case from passing on the first case's
        // message.
        String[] last = {""};
        for (String[] c : cases) {
            // c[1] equal to "MAX" sends true, so both cases target MAX.
            ShareHandler.handle(main, new ModItem("x", "Lỗi", "", "", null, "", "", c[0], 0L, false, false, true, true), c[1].equals("MAX"));
            waitFor(() -> snackbar(main).startsWith("Cài Lỗi") && !snackbar(main).equals(last[0]));
            last[0] = snackbar(main);
            assertEquals("Cài Lỗi thất bại: " + c[2], last[0]);
        }
    }
}
