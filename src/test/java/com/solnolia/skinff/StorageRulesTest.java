/*
 * Checks the rules of the storage jobs directly on StorageInstaller and ShizukuModInstaller: the
 * ZIP signature check, the HTTPS-only download with bounded redirects, how a glue bundle is picked
 * by its three-digit code, how the game folder is found in a granted Android/data tree, and what
 * an Android 10 glue build needs. Most rules are checked through fails, which compares the exact
 * message of the thrown exception.
 */
package com.solnolia.skinff;

import static com.solnolia.skinff.InstallTest.BUNDLE;
import static com.solnolia.skinff.InstallTest.FF;
import static com.solnolia.skinff.InstallTest.gameDir;
import static com.solnolia.skinff.InstallTest.read;
import static com.solnolia.skinff.InstallTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import stubs.shizuku.StorageDocuments;
import unnamed.FileHandle;
import unnamed.StorageException;
import unnamed.ShizukuModInstaller;
import unnamed.StorageInstaller;

/** The rules the install, restore and clear jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class StorageRulesTest {

    private interface Call {
        void run() throws Exception;
    }

    /**
     * Passes only when the call throws an Exception with exactly this message; if the call
     * returns, fail throws an AssertionError, which is an Error, escapes the catch and fails the
     * test.
     */
    private static void fails(String message, Call call) {
        try {
            call.run();
            fail("expected: " + message);
        } catch (Exception e) {
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void onlyFilesStartingWithPkPassTheZipCheck() throws Exception {
        File file = File.createTempFile("zipcheck", ".zip");
        // Three bytes of the signature give the invalid-file message, an HTML start gives the
        // not-a-ZIP message, and only the full four-byte ZIP local header signature passes.
        Files.write(file.toPath(), new byte[]{'P', 'K', 3});
        fails("File tải không hợp lệ", () -> StorageInstaller.verifyZip(file));
        Files.write(file.toPath(), new byte[]{'<', 'h', 't', 'm', 'l'});
        fails("File tải không phải ZIP hợp lệ", () -> StorageInstaller.verifyZip(file));
        Files.write(file.toPath(), new byte[]{'P', 'K', 3, 4});
        StorageInstaller.verifyZip(file);
    }

    @Test
    public void downloadsGoOverHttpsOnlyAndFollowAFewRedirects() throws Exception {
        File dest = File.createTempFile("download", ".zip");
        fails("Chỉ cho phép tải ZIP qua HTTPS", () -> StorageInstaller.downloadFile(dest, "http://localhost:1/mod.zip"));
        ScreenTestSupport.reset();
        File files = new File(ScreenTestSupport.data, "files");
        String base = ScreenTestSupport.server.baseUrl() + "/files/";
        write(new File(files, "real.zip"), "PK-data");
        write(new File(files, "moved.zip.redirect"), base + "real.zip");
        StorageInstaller.downloadFile(dest, base + "moved.zip");
        assertEquals("PK-data", read(dest));
        write(new File(files, "plain.zip.redirect"), "http://localhost:1/real.zip");
        // A redirect to http is refused just as a first http URL is.
        fails("Chỉ cho phép tải ZIP qua HTTPS", () -> StorageInstaller.downloadFile(dest, base + "plain.zip"));
        write(new File(files, "loop.zip.redirect"), base + "loop.zip");
        // A file that redirects to itself is cut off after a bounded number of hops.
        fails("Quá nhiều lần chuyển hướng", () -> StorageInstaller.downloadFile(dest, base + "loop.zip"));
    }

    @Test
    public void theGlueBundleIsTheOnlyFileNamedForItsThreeDigitCode() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        File dir = new File(gameDir(FF), BUNDLE).getParentFile();
        write(new File(dir, "optionalab_weapon_101.abc"), "bundle 101");
        // With code 101 only optionalab_weapon_101.abc is taken; this 1011 file does not count as
        // a second match.
        write(new File(dir, "optionalab_weapon_1011.abc"), "bundle 1011");
        write(new File(dir, "optionalab_102.bad name"), "x");
        File dest = new File(activity.getCacheDir(), "work/source.bundle");
        // A two-digit code is refused with its own message.
        fails("Mã bom keo không hợp lệ", () -> StorageInstaller.findBundleName(activity, false, "10", dest));
        assertEquals("optionalab_weapon_101.abc", StorageInstaller.findBundleName(activity, false, "101", dest));
        assertEquals("bundle 101", read(dest));
        fails("Bundle bom keo không hợp lệ", () -> StorageInstaller.findBundleName(activity, false, "102", dest));
        // The failed 102 lookup leaves no file at dest, although the 101 lookup had written one
        // there.
        assertFalse(dest.exists());
        write(new File(dir, "optionalab_101.xyz"), "second");
        // A second file for 101, with another middle part and extension, makes the choice
        // ambiguous and is refused.
        fails("Có nhiều bundle bom keo, hãy cập nhật game", () -> StorageInstaller.findBundleName(activity, false, "101", dest));
    }

    @Test
    public void safPathsAreFoundInTheGrantedAndroidDataTree() throws Exception {
        Uri tree = StorageDocuments.register();
        assertTrue(StorageInstaller.isAndroidDataUri(tree));
        // A tree on the same authority but outside Android/data is refused.
        assertFalse(StorageInstaller.isAndroidDataUri(DocumentsContract.buildTreeDocumentUri(StorageDocuments.AUTHORITY, "primary:DCIM")));
        write(new File(gameDir(FF), BUNDLE), "original");
        // An upper-case folder for the same package exists, yet the exact name is returned first.
        new File(gameDir("COM.DTS.FREEFIRETH"), "files").mkdirs();
        FileHandle root = FileHandle.fromTree(RuntimeEnvironment.getApplication(), tree);
        FileHandle game = StorageInstaller.findChild(root, FF);
        assertEquals("exact name first", FF, game.getName());
        new File(gameDir("Com.Dts.FreeFireMax"), "files").mkdirs();
        // MAX exists only in mixed case, so it is found by a case-blind match.
        assertEquals("then any case", "Com.Dts.FreeFireMax", StorageInstaller.findChild(root, InstallTest.MAX).getName());
    }

    @Test
    public void onAndroid10AGlueBuildNeedsTheGrantedTreeAndTheGameBundleOrItsBackup() throws Exception {
        // SDK_INT is patched through reflection and treeUri is static, so both are put back in
        // finally for later tests.
        int sdk = Build.VERSION.SDK_INT;
        GlueModCreatorActivity activity = Robolectric.buildActivity(GlueModCreatorActivity.class).get();
        InstallTest.installGame(activity, FF);
        String name = BUNDLE.substring(BUNDLE.lastIndexOf('/') + 1);
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
        try {
            StorageInstaller.treeUri = null;
            try {
                // With no granted tree the build asks for the storage grant by throwing
                // StorageException.
                ShizukuModInstaller.ensureResourcesReady(activity, name, false);
                fail("expected the storage grant to be asked for");
            } catch (StorageException expected) {
            }
            StorageInstaller.treeUri = StorageDocuments.register();
            ShizukuModInstaller.ensureResourcesReady(activity, name, false);
            // A bundle that is neither in the game folder nor backed up is refused; a copy under
            // .bundle_backup for ff is enough to pass.
            fails("Không tìm thấy tài nguyên bom keo", () -> ShizukuModInstaller.ensureResourcesReady(activity, "optionalab_042.bundle", false));
            write(new File(activity.getFilesDir(), ".bundle_backup/ff/files/contentcache/Optional/android/gameassetbundles/optionalab_042.bundle"), "original");
            ShizukuModInstaller.ensureResourcesReady(activity, "optionalab_042.bundle", false);
        } finally {
            StorageInstaller.treeUri = null;
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
