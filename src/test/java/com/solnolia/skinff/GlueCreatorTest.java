package com.solnolia.skinff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubs.keystore.AndroidKeyStoreStandIn;
import stubs.server.StubServer;
import stubs.shizuku.ShizukuStandIn;
import unnamed.GlueLayer;
import unnamed.GlueProfile;
import unnamed.KeyManager;
import unnamed.ModStorage;
import unnamed.RemoteConfig;

/** The glue-mod creator's jobs, each started from the main screen behind the licence gate. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GlueCreatorTest {
    /**
     * Path of the game's bundles relative to external storage; the install test also checks it
     * prefixed with /sdcard inside the shell command.
     */
    static final String GAME_DIR = "Android/data/com.dts.freefireth/files/contentcache/Optional/android/gameassetbundles";
    final Context app = RuntimeEnvironment.getApplication();
    /**
     * Started only by the prefetch test, so tearDown checks it for null before stopping it.
     */
    StubServer server;
    /**
     * Static so that started() can store it; each call to open() overwrites it, and the install
     * test uses it to pause and resume the creator.
     */
    static ActivityController<GlueModCreatorActivity> creator;

    @Before
    public void behindTheGate() {
        AndroidKeyStoreStandIn.install();
        // Every test starts with an empty task text; the drawer test calls gate again with a
        // non-empty text to get the task dialog.
        gate("");
    }

    @After
    public void tearDown() {
        ShizukuStandIn.uninstall();
        if (server != null) server.stop();
        System.clearProperty("skinff.server");
    }

    static void gate(String glueTask) {
        RemoteConfig config = new RemoteConfig();
        config.glueTaskText = glueTask;
        long now = System.currentTimeMillis();
        // Both timestamps lie ahead of now, by 86,400,000 ms (one day) and 3,600,000 ms (one
        // hour).
        KeyManager.applyState(now + 86400000L, now + 3600000L, config);
    }

    static void idle() {
        // The main looper is paused in Robolectric; idleFor moves its clock forward 20 ms and runs
        // every task due in that window, delayed posts included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Idles the main thread until cond holds; fails after 20 s. */
    static void waitFor(String what, BooleanSupplier cond) {
        // The deadline is wall-clock time, 20 s from now. The condition is checked after each idle
        // and before the deadline, so a condition that already holds returns even if the deadline
        // has just passed.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (cond.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                // The sleep gives background threads real time to advance between rounds of looper
                // idling.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure instead of being swallowed and looping on.
                throw new AssertionError(e);
            }
        }
    }

    /** Main screen -> glue tab shortcut -> creator, loaded. */
    static GlueModCreatorActivity open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // The shortcut button belongs to the glue tab, so the tab must be selected before the
        // click.
        main.selectTab("glue");
        main.glueShortcutButton.performClick();
        return started(main);
    }

    static GlueModCreatorActivity started(MainActivity main) {
        idle();
        // getNextStartedActivity consumes the recorded intent. Building the creator from that same
        // intent passes its extras through, as a real start would.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(GlueModCreatorActivity.class.getName(), intent.getComponent().getClassName());
        creator = Robolectric.buildActivity(GlueModCreatorActivity.class, intent).setup();
        GlueModCreatorActivity glue = creator.get();
        // The load counts as done only when loading is false and either the saved-mod list or its
        // empty text is visible, which covers both starting states.
        waitFor("initial load", () -> !glue.loading && (glue.managerList.getVisibility() == View.VISIBLE
                || glue.managerEmptyText.getVisibility() == View.VISIBLE));
        return glue;
    }

    static List<String> grid(GlueModCreatorActivity glue) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < glue.profileGrid.getChildCount(); i++) {
            // Each grid child is cast to TextView; the selected profile's label carries a leading
            // check mark, as the grid assertions show.
            texts.add(((TextView) glue.profileGrid.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    static Bitmap bitmap() {
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        // An opaque solid colour, so the PNG written from it in the editing test decodes as an
        // ordinary image.
        b.eraseColor(0xFFE91E63);
        return b;
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    static String snackbar(Activity a) {
        TextView text = a.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? "" : text.getText().toString();
    }

    /** One touch event on the editor at canvas units (x, y) per pointer. */
    static void touch(GlueLayerEditorView view, int action, float... xy) {
        // Canvas coordinates span 511 units across the view. For example, a 1022 px wide view
        // gives a scale of 2, so the point (30, 10) is sent as (60, 20) px.
        float scale = view.getWidth() / 511f;
        // Values are read in x, y pairs; a trailing odd value is dropped by the integer division.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            // Pointer ids follow position in the argument list, so the first pair is always
            // pointer 0 in every event.
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i] * scale;
            coords[i].y = xy[2 * i + 1] * scale;
        }
        long t = SystemClock.uptimeMillis();
        // Down time and event time are both now, with zero meta state, unit precision and device
        // 0. The event is recycled after dispatch because obtain() takes it from a pool.
        MotionEvent e = MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Drags with one finger from (x, y) by (dx, dy), in canvas units. */
    static void drag(GlueLayerEditorView view, float x, float y, float dx, float dy) {
        // The move jumps straight to the end point in one event, so the gesture sees a single step
        // of (dx, dy).
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_MOVE, x + dx, y + dy);
        touch(view, MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    /** The game's own glue bundle, where the game keeps it on shared storage. */
    static File gameBundle(String code, String texture) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), GAME_DIR);
        // Robolectric's external storage starts empty, so the game directory is created unless an
        // earlier call already made it.
        assertTrue(dir.isDirectory() || dir.mkdirs());
        File bundle = new File(dir, "optionalab_" + code + ".bundle");
        // The file is 3000 bytes: the header plus the texture name, then zeros. The saved-mod test
        // uses that length to tell the original apart from an installed 3-byte bundle.
        byte[] data = new byte[3000];
        byte[] head = ("UnityFS\0" + texture).getBytes(StandardCharsets.ISO_8859_1);
        System.arraycopy(head, 0, data, 0, head.length);
        Files.write(bundle.toPath(), data);
        return bundle;
    }

    /** Shizuku running with permission, and the FF game installed. */
    ShizukuStandIn shizukuAndGame() {
        ShizukuStandIn shizuku = ShizukuStandIn.install(app);
        // Registering the package with the shadow package manager makes the game count as
        // installed for the creator.
        PackageInfo game = new PackageInfo();
        game.packageName = "com.dts.freefireth";
        shadowOf(app.getPackageManager()).installPackage(game);
        return shizuku;
    }

    @Test
    public void drawerRowOpensCreatorAfterTaskAndLoadsProfiles() {
        // A non-empty task text makes the drawer row show a task dialog first; the creator starts
        // only after its OK button is pressed.
        gate("Theo dõi kênh rồi quay lại");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.findViewById(R.id.rowGlueModCreator).performClick();
        idle();
        Dialog task = main.glueLoader.dialog;
        assertNotNull(task);
        assertTrue(task.isShowing());
        task.findViewById(R.id.btnOk).performClick();
        GlueModCreatorActivity glue = started(main);

        // The shipped profile file holds two profiles, with Colorfest selected on load. With no
        // saved mods, the empty text shows.
        assertEquals(2, glue.profiles.size());
        assertEquals("colorfest", glue.selectedProfile.id);
        assertEquals(List.of("BIS", "✓ Colorfest"), grid(glue));
        assertEquals(View.VISIBLE, glue.managerEmptyText.getVisibility());
        assertEquals("Chưa có mod keo", glue.managerEmptyText.getText().toString());
        assertEquals(View.GONE, glue.progressBar.getVisibility());
        assertTrue(glue.addImageButton.isEnabled());
        // Creating stays disabled while the editor has no layers; the editing test sees it enabled
        // once layers exist.
        assertFalse(glue.createInstallButton.isEnabled());
    }

    @Test
    public void switchesGameSearchesAndSelectsProfiles() {
        GlueModCreatorActivity glue = open();
        // Switching to MAX leaves only the profiles with a MAX variant and stores the choice under
        // isMax in the glue_creator preferences.
        click(glue, R.id.btnGlueMax);
        assertEquals(List.of("✓ Colorfest"), grid(glue));
        assertTrue(glue.getSharedPreferences("glue_creator", 0).getBoolean("isMax", false));
        click(glue, R.id.btnGlueFf);
        assertEquals(2, grid(glue).size());

        // The leading space is ignored, so " BI" matches BIS alone. "cf" is not a substring of the
        // Colorfest label, so matching goes beyond the label text.
        glue.searchField.setText(" BI");
        assertEquals(List.of("BIS"), grid(glue));
        // Clicking the only filtered result selects it, and the check mark moves to it.
        glue.profileGrid.getChildAt(0).performClick();
        assertEquals("bis", glue.selectedProfile.id);
        assertEquals(List.of("✓ BIS"), grid(glue));
        glue.searchField.setText("cf");
        assertEquals(List.of("Colorfest"), grid(glue));
        glue.searchField.setText("không có");
        // When nothing matches, the grid holds one placeholder child instead of going empty.
        assertEquals(List.of("Không tìm thấy mẫu phù hợp"), grid(glue));
    }

    @Test
    public void addsImagesAndEditsLayersWithUndoRedo() throws Exception {
        GlueModCreatorActivity glue = open();
        // The PNG is written to the cache so that a file: URI can stand in for the picker's
        // result.
        File png = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShadowActivity shadow = shadowOf(glue);
        for (int i = 1; i <= 2; i++) {
            // Each add launches ACTION_GET_CONTENT with request code 4101. The result is delivered
            // through the shadow, and the loop then waits until that layer exists and the creator
            // is no longer busy.
            click(glue, R.id.btnGlueAddImage);
            ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
            assertEquals(4101, pick.requestCode);
            assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
            shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
            // Copied into an effectively final local so the lambda can read the loop count.
            int count = i;
            waitFor("layer " + i, () -> glue.editorView.layers.size() == count && !glue.busy);
        }
        GlueLayerEditorView editor = glue.editorView;
        // A zero width would make touch() scale every point to 0, so the gestures below need a
        // laid-out editor.
        assertTrue(editor.getWidth() > 0);
        GlueLayer layer = editor.findLayerById(editor.selectedId);
        // The gestures change this layer object in place, so the one reference shows each new
        // value, while x, y and w keep the starting state.
        float x = layer.centerX, y = layer.centerY, w = layer.width;

        drag(editor, x, y, 30f, 10f);                                        // move
        assertEquals(x + 30f, layer.centerX, 0.01f);
        // With no rotation, the right edge is at centerX + w/2. Dragging it 20 units right widens
        // the layer by 20.
        drag(editor, x + 30f + w / 2f, y + 10f, 20f, 0f);                    // right edge: wider
        assertEquals(w + 20f, layer.width, 0.5f);
        // The rotate handle sits straight above the centre, half the height plus 3.5 handle radii
        // away. Dragging it by (arm, arm) puts it straight to the right of the centre, a turn of
        // 90 degrees.
        float cx = layer.centerX, cy = layer.centerY, arm = layer.height / 2f + 3.5f * editor.handleRadius();
        drag(editor, cx, cy - arm, arm, arm);                               // rotate handle: a quarter turn
        assertEquals(90f, layer.rotation, 0.5f);
        touch(editor, MotionEvent.ACTION_DOWN, cx, cy);                      // pinch: twice the span
        // The second finger goes down 20 units right of the first, so the span starts at 20.
        touch(editor, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, cx + 20f, cy);
        // Both fingers spread to span 40 (cx-10 to cx+30), twice the starting span, so the width
        // doubles: a width of 100 would become 200.
        touch(editor, MotionEvent.ACTION_MOVE, cx - 10f, cy, cx + 30f, cy);
        assertEquals(2f * (w + 20f), layer.width, 0.5f);
        touch(editor, MotionEvent.ACTION_POINTER_UP, cx - 10f, cy, cx + 30f, cy); // first finger up,
        float pinchedX = layer.centerX;                                     // the second drags on
        // The remaining finger goes from cx+30 to cx+35, so the layer shifts 5 units.
        touch(editor, MotionEvent.ACTION_MOVE, cx + 35f, cy);
        touch(editor, MotionEvent.ACTION_UP, cx + 35f, cy);
        assertEquals(pinchedX + 5f, layer.centerX, 0.01f);
        // Six steps are the two adds plus four gestures, so the pinch and the one-finger drag that
        // follows it count as one undo step.
        assertEquals(6, editor.undoStack.size());

        // Four undos take back the four gestures and leave the layer as it was added. The layer is
        // looked up again rather than reusing the old reference.
        for (int i = 0; i < 4; i++) click(glue, R.id.btnGlueUndo);
        layer = editor.findLayerById(editor.selectedId);
        assertEquals(x, layer.centerX, 0.01f);
        assertEquals(w, layer.width, 0.01f);
        assertEquals(0f, layer.rotation, 0.01f);
        click(glue, R.id.btnGlueRedo);
        assertEquals(x + 30f, editor.findLayerById(editor.selectedId).centerX, 0.01f);

        // Duplicating the selected second layer appends a copy with the same sourceId at index 2.
        click(glue, R.id.btnGlueDuplicate);
        assertEquals(3, editor.layers.size());
        assertEquals(editor.layers.get(1).sourceId, editor.layers.get(2).sourceId);
        // Two deletes leave one layer; one undo brings a layer back, and with layers present
        // creating is enabled again.
        click(glue, R.id.btnGlueDelete);
        click(glue, R.id.btnGlueDelete);
        assertEquals(1, editor.layers.size());
        click(glue, R.id.btnGlueUndo);
        assertEquals(2, editor.layers.size());
        assertTrue(glue.createInstallButton.isEnabled());
    }

    @Test
    public void prefetchesRemoteBundleIntoEncryptedCache() throws Exception {
        File data = new File(app.getCacheDir(), "server");
        // The server path files/glue/ff/bis/1.zip lines up with the preview key asserted below,
        // "bis|ff|1".
        File zip = new File(data, "files/glue/ff/bis/1.zip");
        assertTrue(zip.getParentFile().mkdirs());
        Files.write(zip.toPath(), GlueRulesTest.bisZip());
        // Port 0 lets the stub pick a free port. trustInThisJvm makes this JVM accept the stub
        // server, and the skinff.server property, cleared in tearDown, points the app at it.
        server = StubServer.start(data, 0);
        StubServer.trustInThisJvm(server);
        System.setProperty("skinff.server", server.baseUrl());

        GlueModCreatorActivity glue = open();
        // addLayer is called directly, which skips the image picker.
        glue.editorView.addLayer(bitmap(), 7L);
        glue.searchField.setText("BIS");
        glue.profileGrid.getChildAt(0).performClick();
        File cache = new File(app.getNoBackupFilesDir(), ".glue_bundle_cache");
        // Two files must appear: one encrypted copy in the no-backup cache and one working copy in
        // the session directory.
        waitFor("cached bundle", () -> cache.list() != null && cache.list().length == 1
                && new File(app.getCacheDir(), ".glue_session").list().length == 1);

        byte[] stored = Files.readAllBytes(cache.listFiles()[0].toPath());
        // The cached file starts with the SGC1 magic and lacks the plain texture name, while the
        // session copy contains it, so only the cache is encrypted.
        assertEquals("SGC1", new String(stored, 0, 4, StandardCharsets.ISO_8859_1));
        assertFalse(new String(stored, StandardCharsets.ISO_8859_1).contains("IceWall_Bunker_New_BIS_D"));
        File session = new File(app.getCacheDir(), ".glue_session").listFiles()[0];
        assertTrue(new String(Files.readAllBytes(session.toPath()), StandardCharsets.ISO_8859_1).contains("IceWall_Bunker_New_BIS_D"));
        assertEquals("bis|ff|1", glue.lastPreviewKey);
        waitFor("editor state", () -> new File(app.getFilesDir(), "glue_project/editor_state.json").isFile());
    }

    @Test
    public void createAndInstallPutsModInGameAndLibrary() throws Exception {
        ShizukuStandIn shizuku = shizukuAndGame();
        File original = gameBundle("042", "IceWall_BunKer_New_Colorfest");
        GlueModCreatorActivity glue = open();
        glue.editorView.addLayer(bitmap(), 7L);
        // With permission denied, the click only records "install" as pending and shows a toast,
        // and the creator never turns busy.
        shizuku.setPermissionGranted(false);
        click(glue, R.id.btnGlueCreateInstall);
        assertEquals("install", glue.pendingAction);
        assertEquals("Chưa cấp quyền Shizuku cho SkinFF", ShadowToast.getTextOfLatestToast());
        assertFalse(glue.busy);
        shizuku.setPermissionGranted(true);                                  // granted in Shizuku, back to the app
        // Pausing and resuming after the grant makes the creator retry the pending install.
        creator.pause().resume();
        waitFor("install", () -> !glue.busy && glue.managerAdapter.getItemCount() == 1);

        assertEquals("Đã tạo và cài mod keo", snackbar(glue));
        // The bundle goes through the shell: mkdir -p makes the game directory, then cat writes
        // standard input to the quoted bundle path.
        assertTrue(shizuku.commands().contains("mkdir -p '/sdcard/" + GAME_DIR + "' && cat > '/sdcard/" + GAME_DIR + "/optionalab_042.bundle'"));
        assertTrue(original.isFile());
        // Before overwriting, the game's bundle is backed up under .bundle_backup/ff with the same
        // relative path it has in the game's data.
        assertTrue(new File(app.getFilesDir(), ".bundle_backup/ff/files/contentcache/Optional/android/gameassetbundles/optionalab_042.bundle").isFile());
        unnamed.ArchiveEntry saved = glue.managerAdapter.items.get(0).entry;
        assertTrue(new File(saved.modDir(), "files/contentcache/Optional/android/gameassetbundles/optionalab_042.bundle").isFile());
        assertTrue(glue.managerAdapter.items.get(0).removable);
        // History is a JSON array string in the glue_creator preferences; its id joins the variant
        // ff and the bundle code 042.
        JSONArray history = new JSONArray(glue.getSharedPreferences("glue_creator", 0).getString("history", "[]"));
        assertEquals("auto_glue_ff_042", history.getJSONObject(0).getString("id"));
        assertTrue(history.getJSONObject(0).getBoolean("success"));
        // After a successful install, the editor's layers are cleared and the glue_project
        // directory with the saved editor state is removed.
        assertTrue(glue.editorView.layers.isEmpty());
        assertFalse(new File(app.getFilesDir(), "glue_project").exists());
    }

    @Test
    public void createWithoutGameBundleShowsTheErrorAndRecordsFailure() throws Exception {
        // Shizuku and the game are present, but no game bundle file exists, so the create job
        // fails at its resource check.
        shizukuAndGame();
        GlueModCreatorActivity glue = open();
        glue.editorView.addLayer(bitmap(), 7L);
        click(glue, R.id.btnGlueCreateInstall);
        waitFor("failure", () -> !glue.busy && snackbar(glue).startsWith("Không tạo/cài được"));
        assertEquals("Không tạo/cài được: Hãy mở game tải đủ tài nguyên trước", snackbar(glue));
        // The failure keeps the editor's layer and saves nothing, but it still adds a history
        // entry with success false.
        assertEquals(1, glue.editorView.layers.size());
        assertEquals(0, glue.managerAdapter.getItemCount());
        JSONArray history = new JSONArray(glue.getSharedPreferences("glue_creator", 0).getString("history", "[]"));
        assertFalse(history.getJSONObject(0).getBoolean("success"));
    }

    @Test
    public void savedModsInstallAndDelete() throws Exception {
        shizukuAndGame();
        File game = gameBundle("042", "IceWall_BunKer_New_Colorfest");
        GlueProfile profile = (GlueProfile) GlueProfile.load(app).get(0);
        File built = new File(app.getCacheDir(), "built/com.dts.freefireth");
        File bundle = new File(built, "files/contentcache/Optional/android/gameassetbundles/optionalab_042.bundle");
        assertTrue(bundle.getParentFile().mkdirs());
        // The built bundle is only 3 bytes, so an installed mod shows in the game file's length, 3
        // against the original 3000.
        Files.write(bundle.toPath(), new byte[]{1, 2, 3});
        // Two saves of the same profile, one with a preview bitmap and one with null, give two
        // library entries.
        ModStorage.save(app, profile, false, "optionalab_042.bundle", built, false, bitmap());
        ModStorage.save(app, profile, false, "optionalab_042.bundle", built, false, null);

        GlueModCreatorActivity glue = open();
        assertEquals(2, glue.managerAdapter.getItemCount());
        assertEquals(View.VISIBLE, glue.managerList.getVisibility());
        button(glue, 0, 0).performClick();                                   // CÀI
        // The wait ends when row 0 becomes removable, which here marks it as installed.
        waitFor("saved install", () -> !glue.busy && glue.managerAdapter.items.get(0).removable);
        assertEquals("Đã cài mod keo đã lưu", snackbar(glue));
        assertEquals(3, game.length());

        // Deleting the row that is not installed leaves the game file at 3 bytes.
        button(glue, 1, 1).performClick();                                   // XÓA, not installed
        waitFor("saved delete", () -> !glue.busy && glue.managerAdapter.getItemCount() == 1);
        assertEquals("Đã xóa mod keo", snackbar(glue));
        assertEquals(3, game.length());
        // Deleting the installed row puts the backed-up original back, so the game file returns to
        // 3000 bytes.
        button(glue, 0, 1).performClick();                                   // XÓA, installed: original back
        waitFor("installed delete", () -> !glue.busy && glue.managerAdapter.getItemCount() == 0);
        assertEquals(3000, game.length());
        assertEquals(View.VISIBLE, glue.managerEmptyText.getVisibility());
        // ModStorage itself lists nothing afterwards, not just the adapter.
        assertTrue(ModStorage.list(app).isEmpty());
    }

    /** Button (0 install, 1 delete) of a row of the saved-mod list, laid out. */
    static View button(GlueModCreatorActivity glue, int position, int which) {
        // RecyclerView creates view holders only during layout, so an exact 1000x2000 measure and
        // layout are needed before findViewHolderForAdapterPosition can return a row.
        glue.managerList.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        glue.managerList.layout(0, 0, 1000, 2000);
        ViewGroup row = (ViewGroup) glue.managerList.findViewHolderForAdapterPosition(position).itemView;
        // The row's third child holds the buttons; which picks index 0 or 1 within it.
        return ((ViewGroup) row.getChildAt(2)).getChildAt(which);
    }
    @Test
    public void tutorialBusyLabelErrorBackAndHome() {
        GlueModCreatorActivity glue = open();
        click(glue, R.id.btnGlueTutorial);
        // With no tutorial URL set, no intent is started and only a toast is shown. Once the
        // current config holds a URL, an ACTION_VIEW intent for it is started.
        assertNull(shadowOf(glue).getNextStartedActivity());
        assertEquals("Chưa có link hướng dẫn", ShadowToast.getTextOfLatestToast());
        KeyManager.currentConfig().tutorialUrl = "https://youtu.be/keo";
        click(glue, R.id.btnGlueTutorial);
        Intent tutorial = shadowOf(glue).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tutorial.getAction());
        assertEquals("https://youtu.be/keo", tutorial.getDataString());

        Intent picked = new Intent().setData(Uri.fromFile(new File(app.getCacheDir(), "missing.png")));
        // The missing file is delivered straight through onActivityResult with code 4101. The busy
        // label and progress bar appear at once, before the load fails.
        glue.onActivityResult(4101, Activity.RESULT_OK, picked);
        assertEquals("ĐANG THÊM ẢNH...", glue.createInstallButton.getText().toString());
        assertEquals(View.VISIBLE, glue.progressBar.getVisibility());
        glue.getOnBackPressedDispatcher().onBackPressed();
        // Back is ignored while the creator is busy, so the activity does not finish.
        assertFalse(glue.isFinishing());
        waitFor("error", () -> !glue.busy);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Không thêm được ảnh: "));
        // After the failure, the toast shows the error and the button label is restored.
        assertEquals("TẠO VÀ CÀI", glue.createInstallButton.getText().toString());

        click(glue, R.id.btnGlueHome);
        Intent home = shadowOf(glue).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Home starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP and finishes the creator.
        assertNotEquals(0, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertTrue(glue.isFinishing());
    }
}
