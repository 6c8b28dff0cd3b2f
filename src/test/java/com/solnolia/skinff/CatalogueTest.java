/*
 * Robolectric tests of MainActivity's catalogue. They check that the cached list appears on
 * create, that the server list replaces it once loading ends, that a failed load reports an error
 * and is retried on resume, and how ItemComparator orders items. Each test starts from
 * ScreenTestSupport.reset and sets up the gate with behindGate before building the activity.
 * waitFor polls until loadingItems is false, because loading ends later than the lifecycle calls.
 */
package com.solnolia.skinff;

import static com.solnolia.skinff.ScreenTestSupport.behindGate;
import static com.solnolia.skinff.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import unnamed.FileUtils;
import unnamed.ItemComparator;
import unnamed.ModItem;
import unnamed.RemoteConfig;

/** Catalogue loading behind the gate (cache at once, then the stand-in server's list) and its rules. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CatalogueTest {
    private Context app;
    private final RemoteConfig config = new RemoteConfig();

    @Before
    public void setUp() throws Exception {
        app = ScreenTestSupport.reset();
        // Catalogue time stamp 200. The first test writes its cache with 100, which is older.
        config.lastUpdated = 200L;
    }

    private static void writeCache(Context app, long lastUpdated) throws Exception {
        // Writes a one-item catalogue, id c1, with the given lastUpdated into the file FileUtils
        // reads the cache from.
        FileUtils.writeTextAtomically(FileUtils.catalogFile(app), "{\"lastUpdated\":" + lastUpdated
                + ",\"items\":[{\"id\":\"c1\",\"title\":\"Cũ\",\"category\":\"weapon\"}]}");
    }

    /**
     * Collects ids so that a whole list order can be checked in one assertion.
     */
    private static List<String> ids(List<?> items) {
        List<String> ids = new ArrayList<>();
        for (Object item : items) {
            ids.add(((ModItem) item).id);
        }
        return ids;
    }

    @Test
    public void cacheShowsAtOnceThenTheServerListReplacesAndBecomesTheCache() throws Exception {
        writeCache(app, 100L);
        // Server answer: s1 added at 5 with a relative image path, and s2 added at 9 with name
        // instead of title.
        ScreenTestSupport.catalog("{\"lastUpdated\":200,\"items\":["
                + "{\"id\":\"s1\",\"title\":\"Mới\",\"category\":\"weapon\",\"addedAt\":5,\"imageUrl\":\"/files/img/s1.png\"},"
                + "{\"id\":\"s2\",\"name\":\"Tên\",\"category\":\"effect\",\"addedAt\":9}]}");
        behindGate(config, true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity activity = controller.get();
        // After create alone, the adapter already shows the cached c1, before any server result.
        assertEquals(List.of("c1"), ids(activity.itemAdapter.items));
        controller.start().resume().visible();
        waitFor(() -> !activity.loadingItems);
        // Newest first by addedAt: s2 (9) comes before s1 (5).
        assertEquals(List.of("s2", "s1"), ids(activity.itemAdapter.items));
        ModItem s1 = activity.allItems.get(1);
        // Relative image paths are resolved against the server's base URL.
        assertEquals(ScreenTestSupport.server.baseUrl() + "/files/img/s1.png", s1.imageUrl);
        // name fills the title when title is absent.
        assertEquals("Tên", activity.allItems.get(0).title);
        assertEquals(View.GONE, activity.skeletonView.getVisibility());
        // The cache keeps the server's own order, s1 then s2, not the visible order.
        assertEquals("the cache holds the server list", List.of("s1", "s2"), ids(FileUtils.loadCachedItems(app)));
        // The cache now counts as fresh for time stamp 200.
        assertTrue(FileUtils.isCacheFresh(200L));
    }

    @Test
    public void failedLoadSaysSoAndIsRetriedOnReturnToTheScreen() throws Exception {
        behindGate(config, true);
        // No catalogue answer is set after reset, so the load fails with the 404 asserted below.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        waitFor(() -> !activity.loadingItems);
        // Pausing and resuming starts a new load because the previous one failed.
        controller.pause().resume();
        assertTrue(activity.loadingItems);
        waitFor(() -> !activity.loadingItems);
        // The snackbar shows the load error, including the HTTP status.
        assertEquals("Không tải được danh sách mod: Lỗi tải danh sách từ Server: 404", ScreenTestSupport.snackbar(activity));
        assertEquals(View.GONE, activity.skeletonView.getVisibility());
        // With nothing loaded, the empty-state text is shown while the skeleton stays hidden.
        assertEquals("Chưa có item trong mục này", activity.emptyView.getText().toString());
    }

    @Test
    public void visibleOrderPutsFeaturedFirstWhileLoadedOrderIsNewestFirst() {
        // oldFeatured is the only featured item and has addedAt 1. newer and sameDayA are not
        // featured and both have addedAt 2.
        ModItem oldFeatured = new ModItem("a", "b", "", "", null, "", "", "", 1L, true, false, true, true);
        ModItem newer = new ModItem("n", "z", "", "", null, "", "", "", 2L, false, false, true, true);
        ModItem sameDayA = new ModItem("x", "A", "", "", null, "", "", "", 2L, false, false, true, true);
        List<ModItem> items = new ArrayList<>(Arrays.asList(newer, oldFeatured, sameDayA));
        items.sort(new ItemComparator(4));
        // Order 4 puts featured a first. Then x (title A) comes before n (title z) at the same
        // time 2.
        assertEquals(List.of("a", "x", "n"), ids(items));
        items.sort(new ItemComparator(5));
        // Order 5 has no featured priority and goes newest first: x and n at 2, still tied by
        // title, then a at 1.
        assertEquals(List.of("x", "n", "a"), ids(items));
    }
}
