/*
 * Robolectric tests pin the rules behind the glue-mod jobs, each case mostly judged by the exact
 * message it throws. The cases cover profile-file parsing, bundle names and lookup inside an
 * unpacked zip, checks on a downloaded zip, the encrypted cache format and cache trimming, and the
 * editor's layer and undo limits. bisZip builds the same bytes on every run, so the size and hash
 * in the shipped profile asset describe it. load packs a custom profile text into a temporary
 * archive, serves it through a ContextWrapper's AssetManager and returns the message
 * GlueProfile.load throws. message runs any call, returns its exception message and fails the test
 * when nothing is thrown.
 */
package com.solnolia.skinff;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.keystore.AndroidKeyStoreStandIn;
import unnamed.BundleInfo;
import unnamed.GlueBundleCache;
import unnamed.GlueEditorUtils;
import unnamed.GlueProfile;

/** The rules the glue-mod jobs rest on: profile file, bundle names, bundle checks, cache, history limits. */
@RunWith(RobolectricTestRunner.class)
public class GlueRulesTest {
    final Context app = RuntimeEnvironment.getApplication();

    /** The zip glue_profiles.json names for profile "bis" (FF): its size and SHA-256 are in the asset. */
    static byte[] bisZip() throws Exception {
        // The 4096-byte entry plus the zip headers gives the 4236 bytes that the bis profile
        // declares as sizeBytes.
        byte[] bundle = new byte[4096];
        byte[] head = "UnityFS\0IceWall_Bunker_New_BIS_D".getBytes(StandardCharsets.ISO_8859_1);
        System.arraycopy(head, 0, bundle, 0, head.length);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            ZipEntry entry = new ZipEntry("optionalab_043.bundle");
            // A STORED entry needs its size and CRC set before putNextEntry, or ZipOutputStream
            // rejects it.
            entry.setMethod(ZipEntry.STORED);
            entry.setSize(bundle.length);
            CRC32 crc = new CRC32();
            crc.update(bundle);
            entry.setCrc(crc.getValue());
            // A fixed timestamp keeps the zip bytes the same on every run, which the pinned
            // SHA-256 needs.
            entry.setTimeLocal(LocalDateTime.of(2024, 1, 1, 0, 0));
            zip.putNextEntry(entry);
            zip.write(bundle);
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    static String message(Callable<?> call) {
        try {
            call.call();
        } catch (Exception e) {
            return e.getMessage();
        }
        fail("no error");
        // Never reached, since fail throws; the return only satisfies the compiler.
        return null;
    }

    /** Loads profiles from a glue_profiles.json with this text instead of the shipped one. */
    String load(String json) throws Exception {
        // A temporary zip with the asset at assets/glue_profiles.json; addAssetPath below reads
        // the asset from it.
        File apk = File.createTempFile("profiles", ".zip", app.getCacheDir());
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/glue_profiles.json"));
            zip.write(json.getBytes(StandardCharsets.UTF_8));
        }
        AssetManager assets = new AssetManager();
        assets.addAssetPath(apk.getPath());
        // The wrapper hands GlueProfile.load only this AssetManager, so it never sees the shipped
        // file.
        Context context = new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
        // A valid file throws nothing, and message then fails the test, so every load() case must
        // be rejected.
        return message(() -> GlueProfile.load(context));
    }

    static String profile(String id, String texture, String extra) {
        // Name, code 042 and the ff variant are fixed; extra is spliced in before the closing
        // brace, so callers append fields with a leading comma.
        return "{\"id\":\"" + id + "\",\"name\":\"N\",\"bundleCode\":\"042\",\"variants\":[\"ff\"],\"targetTexture\":\""
                + texture + "\"" + extra + "}";
    }

    static String file(String... profiles) {
        // Version 2 is the accepted version, so only the version-1 case below fails on it.
        return "{\"version\":2,\"profiles\":[" + String.join(",", profiles) + "]}";
    }

    @Test
    public void shippedProfilesParseAndBadFilesAreRejectedWithTheParsersMessage() throws Exception {
        List<?> shipped = GlueProfile.load(app);
        // In the shipped list, index 1 is bis, with an FF variant only and a remote bundle of 4236
        // bytes, while index 0 has no remote bundle.
        GlueProfile bis = (GlueProfile) shipped.get(1);
        assertTrue(bis.hasFfVariant && !bis.hasFfMaxVariant);
        assertEquals("bis", bis.ffRemoteBundle.key);
        assertEquals(4236L, bis.ffRemoteBundle.sizeBytes);
        assertNull(((GlueProfile) shipped.get(0)).ffRemoteBundle);

        String ok = profile("abc", "IceWall_Bunker_New_BIS_D", "");
        // The remote source is left unclosed so each case can add fields and its own closing
        // braces; the hash is 64 characters of "ab".
        String remote = ",\"source\":{\"type\":\"remote_zip\",\"ff\":{\"assetId\":\"abc\",\"version\":\"1\",\"zipBytes\":10,"
                + "\"sha256\":\"" + "ab".repeat(32) + "\"";
        assertEquals("Phiên bản danh sách bom keo không hợp lệ", load("{\"version\":1,\"profiles\":[" + ok + "]}"));
        assertEquals("Danh sách bom keo rỗng", load(file()));
        assertEquals("Profile bom keo không hợp lệ", load(file(profile("A-b", "IceWall_Bunker_New_BIS_D", ""))));
        // A second profile reusing the same target texture, and a texture differing only in letter
        // case, fail with the same message.
        assertEquals("Profile bom keo thiếu dữ liệu", load(file(ok, profile("abd", "IceWall_Bunker_New_BIS_D", ""))));
        assertEquals("Profile bom keo thiếu dữ liệu", load(file(profile("abc", "IceWall_Bunker_New_Bis_D", ""))));
        assertEquals("Nguồn bundle bom keo không hợp lệ", load(file(profile("abc", "IceWall_Bunker_New_BIS_D", ",\"source\":{\"type\":\"ftp\"}"))));
        assertEquals("Thiếu bundle từ xa cho phiên bản game", load(file(profile("abc", "IceWall_Bunker_New_BIS_D", ",\"source\":{\"type\":\"remote_zip\"}"))));
        // replace changes every "ab", in the asset id "abc" as well as in the hash.
        assertEquals("Thông tin bundle từ xa không hợp lệ", load(file(profile("abc", "IceWall_Bunker_New_BIS_D", remote.replace("ab", "zz") + "}}"))));
        // The declared entry carries code 043 where the profile has 042, and in the next case a
        // "../" path is rejected on its own.
        assertEquals("Tên bundle từ xa không khớp profile", load(file(profile("abc", "IceWall_Bunker_New_BIS_D", remote + ",\"bundleEntry\":\"x/optionalab_043.b\"}}"))));
        assertEquals("Đường dẫn bundle từ xa không hợp lệ", load(file(profile("abc", "IceWall_Bunker_New_BIS_D", remote + ",\"bundleEntry\":\"../optionalab_042.b\"}}"))));
        // A keywords value of 65,536 characters trips the size limit before any other check.
        assertEquals("Danh sách bom keo quá lớn", load(file(profile("abc", "IceWall_Bunker_New_BIS_D", ",\"keywords\":\"" + "k".repeat(65536) + "\""))));
    }

    @Test
    public void bundleNamesMustCarryTheProfilesCode() throws Exception {
        assertTrue(GlueEditorUtils.isOptionalBundleName("optionalab_042.abc", "042"));
        assertFalse(GlueEditorUtils.isOptionalBundleName("optionalab_043.abc", "042"));

        File root = Files.createTempDirectory(app.getCacheDir().toPath(), "zip").toFile();
        assertTrue(new File(root, "a").mkdirs() && new File(root, "b").mkdirs());
        Files.write(new File(root, "a/optionalab_042.x").toPath(), new byte[1]);
        Files.write(new File(root, "b/readme.txt").toPath(), new byte[1]);
        // With no bundleEntry, subdirectories are searched and files without the code, such as
        // readme.txt, are skipped.
        assertEquals("optionalab_042.x", GlueBundleCache.findBundleFile(root, "", "042").getName());
        // A second name carrying 042 under another prefix makes the search ambiguous; naming the
        // entry exactly then resolves it, and naming a file without the code is not found.
        Files.write(new File(root, "b/optionalab_weapon_042.y").toPath(), new byte[1]);
        assertEquals("ZIP có nhiều bundle cùng mã, cần khai báo bundleEntry", message(() -> GlueBundleCache.findBundleFile(root, "", "042")));
        assertEquals("optionalab_weapon_042.y", GlueBundleCache.findBundleFile(root, "b/optionalab_weapon_042.y", "042").getName());
        assertEquals("Không tìm thấy bundle đã khai báo trong ZIP", message(() -> GlueBundleCache.findBundleFile(root, "b/readme.txt", "042")));
    }

    @Test
    public void downloadedZipsAreCheckedBySizeHeaderAndHash() throws Exception {
        byte[] zip = bisZip();
        BundleInfo bundle = ((GlueProfile) GlueProfile.load(app).get(1)).ffRemoteBundle;
        File file = new File(app.getCacheDir(), "b.zip");
        Files.write(file.toPath(), zip);
        GlueBundleCache.verifyBundle(file, bundle);
        // An all-zero file of the same length fails the zip check. Flipping the last byte keeps
        // the size but breaks the hash. Appending a second zip changes the size, so each case
        // reaches one check.
        Files.write(file.toPath(), new byte[zip.length]);
        assertEquals("Gói bundle không phải ZIP", message(() -> { GlueBundleCache.verifyBundle(file, bundle); return null; }));
        zip[zip.length - 1] ^= 1;
        Files.write(file.toPath(), zip);
        assertEquals("SHA-256 của ZIP bundle không khớp", message(() -> { GlueBundleCache.verifyBundle(file, bundle); return null; }));
        Files.write(file.toPath(), bisZip(), java.nio.file.StandardOpenOption.APPEND);
        assertEquals("Dung lượng ZIP bundle không khớp", message(() -> { GlueBundleCache.verifyBundle(file, bundle); return null; }));
    }

    @Test
    public void cacheFilesAreEncryptedBoundToTheirBundleAndTrimmed() throws Exception {
        AndroidKeyStoreStandIn.install();
        File plain = new File(app.getCacheDir(), "plain.zip");
        byte[] zip = bisZip();
        Files.write(plain.toPath(), zip);
        File cached = new File(app.getCacheDir(), "x.bin");
        File back = new File(app.getCacheDir(), "back.zip");
        // The associated data is bound to the encryption, so decrypting with a different one,
        // version 2 in place of 1, fails.
        byte[] aad = "bis|ff|1|h|4236".getBytes(StandardCharsets.UTF_8);
        GlueBundleCache.encryptFile(plain, cached, aad);
        byte[] stored = Files.readAllBytes(cached.toPath());
        assertEquals("SGC1", new String(stored, 0, 4, StandardCharsets.ISO_8859_1));
        assertFalse(new String(stored, StandardCharsets.ISO_8859_1).contains("IceWall"));
        GlueBundleCache.decryptToFile(cached, back, aad);
        assertArrayEquals(zip, Files.readAllBytes(back.toPath()));

        message(() -> { GlueBundleCache.decryptToFile(cached, back, "bis|ff|2|h|4236".getBytes(StandardCharsets.UTF_8)); return null; });
        // A failed decrypt leaves no partial output file behind.
        assertFalse(back.exists());
        // Changing the byte right after the four-byte magic makes the reader reject the IV.
        stored[4] = 40;
        Files.write(cached.toPath(), stored);
        assertEquals("Cache bundle sai IV", message(() -> { GlueBundleCache.decryptToFile(cached, back, aad); return null; }));

        File dir = Files.createTempDirectory(app.getCacheDir().toPath(), "cache").toFile();
        File pinned = sparse(dir, "1.bin", 100, 1000L);
        File older = sparse(dir, "2.bin", 100, 2000L);
        File newer = sparse(dir, "3.bin", 100, 3000L);
        File other = sparse(dir, "4.tmp", 100, 500L);
        // Each file is 100 MiB. Only 2.bin goes: 1.bin survives although it is the oldest because
        // it is pinned, 3.bin is newer, and the .tmp file is left alone.
        GlueBundleCache.trimCache(dir, pinned);
        assertTrue(pinned.exists() && newer.exists() && other.exists());
        assertFalse(older.exists());
    }

    static File sparse(File dir, String name, int mib, long modified) throws Exception {
        File file = new File(dir, name);
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            // setLength makes a sparse file without writing data; the long arithmetic keeps sizes
            // of 2048 MiB or more from overflowing int.
            raf.setLength(mib * 1024L * 1024L);
        }
        // The timestamps are milliseconds since the epoch, so their relative order sets the file
        // ages.
        assertTrue(file.setLastModified(modified));
        return file;
    }

    @Test
    public void editorKeepsAtMostTwelveLayersAndThirtyUndoSteps() {
        GlueLayerEditorView editor = new GlueLayerEditorView(app, null);
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 12; i++) assertTrue(editor.addLayer(bitmap, 1L));
        // Twelve layers is the cap, so both a thirteenth add and a duplicate fail.
        assertFalse(editor.addLayer(bitmap, 1L));
        assertFalse(editor.duplicateSelected());
        for (int i = 0; i < 12; i++) assertTrue(editor.deleteSelected());
        for (int i = 0; i < 10; i++) assertTrue(editor.addLayer(bitmap, 1L));
        // Twelve adds, twelve deletes and ten adds make 34 steps, but only the latest 30 are kept.
        assertEquals(30, editor.undoStack.size());

        for (int i = 0; i < 30; i++) assertTrue(editor.undo());
        assertFalse(editor.undo());
        // Undoing 30 steps reverses ten adds (0 layers), twelve deletes (12) and eight of the
        // first adds, which leaves 4 layers.
        assertEquals(4, editor.layers.size());
        assertEquals(30, editor.redoStack.size());
        for (int i = 0; i < 30; i++) assertTrue(editor.redo());
        assertEquals(10, editor.layers.size());
        assertTrue(editor.undo());
        assertTrue(editor.deleteSelected());
        // A new edit after an undo empties the redo stack.
        assertTrue(editor.redoStack.isEmpty());
    }
}
