/*
 * Tests the main screen once the gate is open. behindGate installs a RemoteConfig, while setUp
 * caches a five-item catalog whose lastUpdated equals the config's. Each test changes config
 * before launch and then drives tabs, search, dialogs, the drawer, the theme and insets through
 * real view clicks. It idles the main looper after each click so posted updates are visible.
 * Dialog checks go through ShadowDialog, which records every dialog shown during the test.
 */
package com.solnolia.skinff;

import static com.solnolia.skinff.ScreenTestSupport.behindGate;
import static com.solnolia.skinff.ScreenTestSupport.snackbar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;
import androidx.core.graphics.Insets;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import unnamed.FileUtils;
import unnamed.ModItem;
import unnamed.RemoteConfig;
import unnamed.ThemeColors;

/** The main screen behind the licence gate (the test sets the accepted state itself). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {
    /**
     * Shared by config.lastUpdated and the cached catalog JSON, so the two are always equal.
     */
    private static final long CATALOG_VERSION = 1000L;
    private Context app;
    private RemoteConfig config;

    @Before
    public void setUp() throws Exception {
        app = ScreenTestSupport.reset();
        config = new RemoteConfig();
        config.lastUpdated = CATALOG_VERSION;
        // The cached catalog is as new as the server's, so the screen shows it without a fetch.
        FileUtils.writeTextAtomically(FileUtils.catalogFile(app), "{\"lastUpdated\":" + CATALOG_VERSION + ",\"items\":["
                + "{\"id\":\"w1\",\"title\":\"MP40 Mãng xà\",\"category\":\"weapon\",\"addedAt\":3},"
                + "{\"id\":\"w2\",\"title\":\"UMP Bạch kim\",\"description\":\"Kiểu mp40\",\"category\":\"weapon\",\"addedAt\":1,\"featured\":true},"
                + "{\"id\":\"w3\",\"title\":\"AK Rồng\",\"category\":\"weapon\",\"addedAt\":2},"
                + "{\"id\":\"t1\",\"title\":\"Định vị\",\"category\":\"toy\"},{\"id\":\"o1\",\"title\":\"Lẻ\"}]}");
    }

    private MainActivity launch(boolean announcementSeen) {
        // Runs before the build, so the activity finds the config on creation. announcementSeen
        // false leaves the announcement to be shown.
        behindGate(config, announcementSeen);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static List<String> visibleIds(MainActivity activity) {
        List<String> ids = new ArrayList<>();
        // The adapter's current list reflects the active tab and search filter.
        for (Object item : activity.itemAdapter.items) {
            ids.add(((ModItem) item).id);
        }
        return ids;
    }

    private static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        // Idles the looper after the click, so handlers that post their work have run before the
        // caller asserts.
        ShadowLooper.idleMainLooper();
    }

    private static void clickIn(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void tabsFilterTheCatalogAndTheToyTabWarnsFirst() {
        MainActivity activity = launch(true);
        // Home lists featured w2 first, then w1 and w3 newest first, then o1, and leaves out the
        // toy item t1.
        assertEquals(List.of("w2", "w1", "w3", "o1"), visibleIds(activity));
        activity.tabRow.findViewWithTag("weapon").performClick();
        assertEquals("SÚNG", activity.sectionTitleView.getText().toString());
        assertEquals(List.of("w2", "w1", "w3"), visibleIds(activity));
        // The toy tab warns first; backing out closes the warning and keeps weapon as the current
        // tab.
        activity.tabRow.findViewWithTag("toy").performClick();
        Dialog warning = ShadowDialog.getLatestDialog();
        clickIn(warning, R.id.btnWarnBack);
        assertFalse(warning.isShowing());
        assertEquals("weapon", activity.currentTab);
        activity.tabRow.findViewWithTag("toy").performClick();
        // Proceeding past the warning shows only the toy item.
        clickIn(ShadowDialog.getLatestDialog(), R.id.btnWarnProceed);
        assertEquals(List.of("t1"), visibleIds(activity));
        // Home resets the section title and leaves the toy item out again.
        click(activity, R.id.btnHome);
        assertEquals("MỚI CẬP NHẬT", activity.sectionTitleView.getText().toString());
        assertFalse(visibleIds(activity).contains("t1"));
    }

    @Test
    public void searchMatchesNameOrDescriptionAndEmptyStateSaysWhy() {
        MainActivity activity = launch(true);
        activity.tabRow.findViewWithTag("weapon").performClick();
        // Search is trimmed and ignores case: "  Mp40 " matches w1 by its title and w2 by its
        // description.
        activity.searchInput.setText("  Mp40 ");
        assertEquals("featured first, then newest", List.of("w2", "w1"), visibleIds(activity));
        // With no match, the empty view shows the not-found message.
        activity.searchInput.setText("zzz");
        assertEquals(View.VISIBLE, activity.emptyView.getVisibility());
        assertEquals("Không tìm thấy item", activity.emptyView.getText().toString());
        // Switching tabs clears the search, and an empty tab with no search shows a different
        // message.
        activity.tabRow.findViewWithTag("maps").performClick();
        assertEquals("", activity.searchInput.getText().toString());
        assertEquals("Chưa có item trong mục này", activity.emptyView.getText().toString());
    }

    @Test
    public void bannerShowsTheServerText() {
        // Set before launch, because the banner is read when the screen starts.
        config.bannerEnabled = true;
        config.bannerText = "Sự kiện mới";
        MainActivity activity = launch(true);
        assertEquals(View.VISIBLE, activity.bannerContainer.getVisibility());
        assertEquals("Sự kiện mới", activity.bannerView.getText().toString());
    }

    @Test
    public void forceUpdateStopsTheScreenAndOpensTheDownload() {
        config.forceUpdate = true;
        // 9.9 is newer than the running version, so the update is forced and the screen stops
        // behind the dialog.
        config.latestVersion = "9.9";
        config.updateUrl = "https://update.example/skinff.apk";
        MainActivity activity = launch(true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.tvDialogMessage)).getText().toString().contains("v9.9"));
        // The dialog cannot be cancelled and has no tutorial button, and the key line keeps its
        // logged-out text.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(View.GONE, dialog.findViewById(R.id.btnTutorial).getVisibility());
        assertEquals("Chưa đăng nhập", activity.keyMetaView.getText().toString());
        // Update Now opens updateUrl but leaves the dialog showing, so the screen stays blocked.
        clickIn(dialog, R.id.btnUpdateNow);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(config.updateUrl, view.getDataString());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void mandatoryTaskBlocksUntilDoneAndOnlyOnce() {
        config.mandatoryTaskText = "Theo dõi kênh";
        MainActivity activity = launch(true);
        Dialog task = activity.appLoader.dialog;
        assertEquals("NHIỆM VỤ BẮT BUỘC", ((TextView) task.findViewById(R.id.tvDialogTitle)).getText().toString());
        // Until OK is tapped the key line shows the logged-out text; afterwards the accepted state
        // shows 3 days left.
        assertEquals("Chưa đăng nhập", activity.keyMetaView.getText().toString());
        clickIn(task, R.id.btnOk);
        assertFalse(task.isShowing());
        assertEquals("Key còn 3 ngày", activity.keyMetaView.getText().toString());
        // A second launch shows no task dialog, so completing the task is remembered across
        // launches.
        assertNull(launch(true).appLoader.dialog);
    }

    @Test
    public void announcementShowsOnceAndSkipContinues() {
        MainActivity activity = launch(false);
        Dialog announcement = activity.announcementHolder.dialog;
        // The announcement holds back the key state until it is skipped; after that, a fresh
        // activity shows no announcement.
        assertEquals("Chưa đăng nhập", activity.keyMetaView.getText().toString());
        clickIn(announcement, R.id.btnAnnouncementSkip);
        assertFalse(announcement.isShowing());
        assertEquals("Key còn 3 ngày", activity.keyMetaView.getText().toString());
        assertNull(Robolectric.buildActivity(MainActivity.class).setup().get().announcementHolder.dialog);
    }

    private static int newSkinNotices() {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView title = d.findViewById(R.id.tvDialogTitle);
            // Counts only showing dialogs whose title is the new-skin notice; the null check skips
            // dialogs that have no tvDialogTitle.
            n += d.isShowing() && title != null && "Skin mới hôm nay".contentEquals(title.getText()) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void newSkinsNoticeAtMostOnceADayAndOnlyForToday() {
        // A catalog lastUpdated of now counts as an update made today.
        config.lastUpdated = System.currentTimeMillis();
        launch(true);
        assertEquals(1, newSkinNotices());
        // Clears ShadowDialog's record, so the second count sees only dialogs from the second
        // launch.
        ShadowDialog.reset();
        launch(true);
        assertEquals("not again the same day", 0, newSkinNotices());
        // Clearing ml_notify forgets that the notice was shown today. With lastUpdated 86,400,000
        // ms (one day) ago the notice still stays hidden, because only today's updates count.
        app.getSharedPreferences("ml_notify", 0).edit().clear().commit();
        config.lastUpdated = System.currentTimeMillis() - 86400000L;
        launch(true);
        assertEquals(0, newSkinNotices());
    }

    @Test
    public void themeButtonCyclesThroughTheEightThemes() {
        MainActivity activity = launch(true);
        String first = ThemeColors.from(activity).id;
        HashSet<String> seen = new HashSet<>();
        // Eight taps give eight different theme ids and end back on the first one, so the cycle is
        // exactly 8 themes long.
        for (int i = 0; i < 8; i++) {
            click(activity, R.id.btnTheme);
            seen.add(ThemeColors.from(activity).id);
        }
        assertEquals(8, seen.size());
        assertEquals(first, ThemeColors.from(activity).id);
    }

    /** Lets the drawer's slide settle: frames are drawn, as the drawer moves only while drawn. */
    private static boolean drawerOpen(MainActivity activity) {
        View decor = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // 60 steps of 16 ms give about 960 ms of drawn frames, so the slide can finish at either
        // end.
        for (int i = 0; i < 60; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            decor.draw(canvas);
        }
        return activity.drawerLayout.isDrawerOpen(GravityCompat.START);
    }

    @Test
    public void drawerOpensAndClosesByButtonAndByBack() {
        MainActivity activity = launch(true);
        click(activity, R.id.btnMenu);
        assertTrue(drawerOpen(activity));
        // Back closes an open drawer without finishing the activity.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(drawerOpen(activity));
        assertFalse(activity.isFinishing());
        click(activity, R.id.btnMenu);
        assertTrue(drawerOpen(activity));
        click(activity, R.id.btnCloseDrawer);
        assertFalse(drawerOpen(activity));
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue("Back with the drawer closed leaves the screen", activity.isFinishing());
    }

    @Test
    public void clearDataGroupExpandsAndCollapses() {
        MainActivity activity = launch(true);
        // Each tap on the group row toggles its child row between VISIBLE and GONE.
        click(activity, R.id.rowClearData);
        assertEquals(View.VISIBLE, activity.childClearDataRow.getVisibility());
        click(activity, R.id.rowClearData);
        assertEquals(View.GONE, activity.childClearDataRow.getVisibility());
    }

    @Test
    public void socialLinksOpenOnlyConfiguredHttpsLinks() {
        config.youtubeUrl = "https://youtube.example/kenh";
        // An http link is not https, so tapping Telegram opens nothing and shows the
        // not-configured snackbar, the same as if it were unset.
        config.telegramUrl = "http://t.example/kenh";
        MainActivity activity = launch(true);
        click(activity, R.id.rowDrawerYoutube);
        assertEquals(config.youtubeUrl, shadowOf(activity).getNextStartedActivity().getDataString());
        click(activity, R.id.rowDrawerTelegram);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Chưa cấu hình Telegram trên Admin", snackbar(activity));
    }

    @Test
    public void systemBarInsetsPadTheScreenOnTopOfTheLayoutPadding() {
        behindGate(config, true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Portrait at the default size gives 2 columns, and an 800dp-wide landscape configuration
        // gives 3. assertSame shows the activity handles the change itself instead of being
        // recreated.
        assertEquals(2, ((GridLayoutManager) activity.cardList.getLayoutManager()).getSpanCount());
        RuntimeEnvironment.setQualifiers("+w800dp-land");
        controller.configurationChange();
        assertSame(activity, controller.get());
        assertEquals(3, ((GridLayoutManager) activity.cardList.getLayoutManager()).getSpanCount());
        WindowInsetsCompat insets = new WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(0, 40, 0, 60)).build();
        // Insets are dispatched twice, yet the padding is still base plus inset, for example
        // chromePadTop + 40. So the listener adds to the stored base padding rather than to the
        // current padding, and repeated dispatches do not add up.
        ViewCompat.dispatchApplyWindowInsets(activity.drawerLayout, insets);
        ViewCompat.dispatchApplyWindowInsets(activity.drawerLayout, insets);
        assertEquals(activity.chromePadTop + 40, activity.chromePad.getPaddingTop());
        assertEquals(activity.gridPadBottom + 60, activity.cardList.getPaddingBottom());
        assertEquals(activity.drawerPadTop + 40, activity.drawerPanel.getPaddingTop());
    }
}
