/*
 * Keeps downloaded bundle ZIPs in a persistent AES-GCM encrypted disk cache and hands out one
 * extracted bundle file per profile and variant for the life of the process. fetchBundle and
 * prefetch pick the variant's BundleInfo and, holding lock, call loadSession, which reuses an
 * entry from sessions or else asks ensureCached for a verified ZIP, unpacks it and copies the
 * chosen entry into the session directory. ensureCached first tries to decrypt and verify the
 * cached .bin file, and if that file is missing or fails it downloads the ZIP, checks it, encrypts
 * it into the cache and trims the cache to MAX_CACHE_BYTES. Cache files hold MAGIC, a one-byte IV
 * length, the IV and the ciphertext, bound by associated data to profile, variant, version, hash
 * and size.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

public abstract class GlueBundleCache
{
    /**
     * Tag length given to GCMParameterSpec when decrypting; it has to match the tag length the
     * encrypting cipher produced.
     */
    private static final int GCM_TAG_BITS = 128;
    /**
     * Upper bound for the one-byte IV length read from a cache header; the lower bound of 12 is
     * checked inline.
     */
    private static final int MAX_IV_BYTES = 32;
    /**
     * Limit on the total size of the .bin files that trimCache keeps, 256 MiB or 268,435,456
     * bytes.
     */
    static final long MAX_CACHE_BYTES = 256L * 1024L * 1024L;
    /**
     * Alias of the AES key in the Android keystore; every cache file is encrypted under it, so
     * with another alias old files would fail to decrypt and be deleted and downloaded again.
     */
    private static final String KEY_ALIAS = "skinff_glue_bundle_cache_v1";
    /**
     * Four-byte header that decryptToFile checks before reading anything else.
     */
    public static final byte[] MAGIC = new byte[]{'S', 'G', 'C', '1'};
    /**
     * Guards sessions, sessionCleaned and the cache and session files; Java monitors are
     * reentrant, so ensureCached can take it again while loadSession already holds it.
     */
    public static final Object lock = new Object();
    /**
     * Session bundles keyed by cacheFileName; entries live only as long as the process, and
     * loadSession drops any whose file is gone or has changed length.
     */
    public static final HashMap<String, CachedBundle> sessions = new HashMap<>();
    /**
     * Starts false at class load and is set by the first loadSession, so leftovers from an earlier
     * process are wiped once.
     */
    public static boolean sessionCleaned;

    public static void prefetch(Context context, GlueProfile profile, boolean ffMax) throws Exception {
        if (context != null && profile != null) {
            // Returns quietly when the profile has no bundle for this variant, whereas fetchBundle
            // throws in the same case.
            BundleInfo bundle = ffMax ? profile.ffMaxRemoteBundle : profile.ffRemoteBundle;
            if (bundle == null) {
                return;
            }
            synchronized (lock) {
                // The downloaded ZIP only passes through this directory; loadSession deletes it in
                // its finally block.
                File tmpDir = new File(context.getCacheDir(), ".glue_prefetch");
                if (!tmpDir.exists() && !tmpDir.mkdirs()) throw new Exception("Không tạo được cache tạm bom keo");
                // The result is ignored; the call is made to fill both the encrypted disk cache
                // and sessions ahead of fetchBundle.
                loadSession(context.getApplicationContext(), profile, ffMax, bundle, tmpDir);
            }
        }
    }

    public static String fetchBundle(Activity act, GlueProfile profile, boolean ffMax, File dest) throws Exception {
        if (profile == null) throw new Exception("Nguồn bom keo từ xa không hợp lệ");
        BundleInfo bundle = ffMax ? profile.ffMaxRemoteBundle : profile.ffRemoteBundle;
        if (bundle == null) throw new Exception("Mẫu chưa có bundle cho phiên bản game này");
        File parent = dest.getParentFile();
        // The parent directory is also handed to loadSession as the scratch location for the
        // downloaded ZIP.
        if (parent == null || !parent.exists() && !parent.mkdirs()) throw new Exception("Không tạo được vùng tải bundle");
        synchronized (lock) {
            Context app = act.getApplicationContext();
            CachedBundle source = loadSession(app, profile, ffMax, bundle, parent);
            // A stale copy that cannot be deleted stops the fetch rather than being copied over.
            if (dest.exists() && !dest.delete()) throw new Exception("Không làm mới được bundle tạm");
            ShizukuModInstaller.copyFile(source.file, dest);
            // The length check catches a truncated copy; the returned name is the bundle entry's
            // original file name, not the session file's name.
            if (!dest.isFile() || dest.length() != source.length) throw new Exception("Sao chép bundle bom keo chưa hoàn chỉnh");
            return source.name;
        }
    }

    /**
     * Loads the AES key under KEY_ALIAS or, on first use, creates a GCM-only key without padding;
     * because randomized encryption is required, the keystore picks each encryption IV itself.
     */
    public static SecretKey getOrCreateKey() throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException {
        KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
        ks.load(null);
        Key key = ks.getKey(KEY_ALIAS, null);
        if (key instanceof SecretKey) return (SecretKey)key;
        KeyGenerator kg = KeyGenerator.getInstance("AES", "AndroidKeyStore");
        kg.init(new KeyGenParameterSpec.Builder(KEY_ALIAS, android.security.keystore.KeyProperties.PURPOSE_ENCRYPT | android.security.keystore.KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(android.security.keystore.KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(android.security.keystore.KeyProperties.ENCRYPTION_PADDING_NONE)
                .setRandomizedEncryptionRequired(true)
                .build());
        return kg.generateKey();
    }

    /**
     * Builds the associated data, which is authenticated but not stored, so a cache file decrypts
     * only while profile id, variant, version, hash and size all match; profile p1, ff, version 3
     * and size 1024 give p1|ff|3|<hash>|1024.
     */
    public static byte[] aadBytes(GlueProfile profile, boolean ffMax, BundleInfo bundle) {
        String aad = profile.id + "|" + (ffMax ? "ffmax" : "ff") + "|" + bundle.version + "|" + bundle.sha256Hex + "|" + bundle.sizeBytes;
        return aad.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Names the cache entry by the lowercase hex SHA-256 of profile id, variant, version and
     * expected hash, giving 64 hex characters plus .bin; size is left out here but is still
     * checked through the associated data.
     */
    public static String cacheFileName(GlueProfile profile, boolean ffMax, BundleInfo bundle) throws NoSuchAlgorithmException {
        String variant = ffMax ? "ffmax" : "ff";
        String source = profile.id + "|" + variant + "|" + bundle.version + "|" + bundle.sha256Hex;
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(source.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder(digest.length * 2);
        for (byte value : digest) {
            // Masking with 0xFF turns a negative byte into 0 to 255, so each byte prints as
            // exactly two digits, for example -1 becomes ff.
            hex.append(String.format(Locale.ROOT, "%02x", value & 0xFF));
        }
        return hex.toString() + ".bin";
    }

    /**
     * Encrypts into a .tmp sibling and renames it over destination only after the whole stream is
     * written, so a failure never leaves a half-written file under the cache name.
     */
    public static void encryptFile(File source, File destination, byte[] aad) throws Exception {
        File temporary = new File(destination.getParentFile(), destination.getName() + ".tmp");
        FileUtils.deleteQuietly(temporary);
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, getOrCreateKey());
            cipher.updateAAD(aad);
            // The keystore generates the IV during init, so it has to be stored in the header for
            // decryption to rebuild the GCM parameters.
            byte[] iv = cipher.getIV();
            try (DataOutputStream output = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(temporary)))) {
                output.write(MAGIC);
                // Written as a single byte; decryptToFile accepts lengths from 12 to MAX_IV_BYTES.
                output.writeByte(iv.length);
                output.write(iv);
                // Closing the CipherOutputStream finishes the cipher, appends the GCM tag after
                // the ciphertext and closes the underlying output as well.
                try (CipherOutputStream encrypted = new CipherOutputStream(output, cipher); FileInputStream input = new FileInputStream(source)) {
                    byte[] buffer = new byte[64 * 1024];
                    int count;
                    while ((count = input.read(buffer)) > 0) encrypted.write(buffer, 0, count);
                }
            }
            if (destination.exists() && !destination.delete()) throw new Exception("Không thay được cache bundle cũ");
            if (!temporary.renameTo(destination)) throw new Exception("Không hoàn tất cache bundle");
        } finally {
            // After a successful rename the .tmp name no longer exists, so this only removes
            // leftovers from a failed run.
            FileUtils.deleteQuietly(temporary);
        }
    }

    /**
     * Any exception while reading or decrypting deletes the partial output before rethrowing;
     * ensureCached still hashes the result with verifyBundle afterwards.
     */
    public static void decryptToFile(File source, File destination, byte[] aad) throws Exception {
        FileUtils.deleteQuietly(destination);
        try {
            try (DataInputStream input = new DataInputStream(new BufferedInputStream(new FileInputStream(source)))) {
                byte[] magic = new byte[MAGIC.length];
                input.readFully(magic);
                if (!Arrays.equals(magic, MAGIC)) throw new Exception("Cache bundle sai định dạng");
                // readUnsignedByte yields 0 to 255, so the range check below is what bounds the IV
                // allocation.
                int ivLength = input.readUnsignedByte();
                if (ivLength < 12 || ivLength > MAX_IV_BYTES) throw new Exception("Cache bundle sai IV");
                byte[] iv = new byte[ivLength];
                input.readFully(iv);
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                cipher.init(Cipher.DECRYPT_MODE, getOrCreateKey(), new GCMParameterSpec(GCM_TAG_BITS, iv));
                cipher.updateAAD(aad);
                try (CipherInputStream decrypted = new CipherInputStream(input, cipher); FileOutputStream output = new FileOutputStream(destination)) {
                    byte[] buffer = new byte[64 * 1024];
                    int count;
                    while ((count = decrypted.read(buffer)) > 0) output.write(buffer, 0, count);
                    output.flush();
                    // Forces the plaintext to storage before the stream closes and the caller
                    // verifies it.
                    output.getFD().sync();
                }
            }
        } catch (Exception ex) {
            FileUtils.deleteQuietly(destination);
            throw ex;
        }
    }

    /**
     * Leaves a verified ZIP at destination, preferring the encrypted copy in the no-backup cache
     * and downloading only when that copy is missing or fails to decrypt or verify.
     */
    public static void ensureCached(Context context, GlueProfile profile, boolean ffMax, BundleInfo bundle, File destination) throws Exception {
        synchronized (lock) {
            File cacheDir = new File(context.getNoBackupFilesDir(), ".glue_bundle_cache");
            if (!cacheDir.exists() && !cacheDir.mkdirs()) throw new Exception("Không tạo được cache bundle");
            File cacheFile = new File(cacheDir, cacheFileName(profile, ffMax, bundle));
            byte[] aad = aadBytes(profile, ffMax, bundle);
            // A cache file that fails to decrypt or verify is deleted along with the partial
            // output, and the method falls through to a fresh download instead of failing.
            if (cacheFile.isFile()) {
                try {
                    decryptToFile(cacheFile, destination, aad);
                    verifyBundle(destination, bundle);
                    // Touching the timestamp marks the entry as recently used, so trimCache, which
                    // deletes oldest first, keeps it longer.
                    cacheFile.setLastModified(System.currentTimeMillis());
                    return;
                } catch (Exception ex) {
                    FileUtils.deleteQuietly(destination);
                    FileUtils.deleteQuietly(cacheFile);
                }
            }
            // The key check runs before and after building the URL, ahead of the download; a cache
            // hit above returns without either check.
            if (!KeyManager.isKeyValid()) throw new Exception("Key hết hạn");
            String url = BundleUrls.buildUrl(context, bundle.key, ffMax, bundle.version);
            if (!KeyManager.isKeyValid()) throw new Exception("Key hết hạn");
            File zip = StorageInstaller.downloadZip(context, url);
            try {
                // The download is verified before it is encrypted, so only ZIPs matching the
                // declared size and hash are written to the cache.
                verifyBundle(zip, bundle);
                encryptFile(zip, cacheFile, aad);
                // destination gets a plain copy of the download, verified again, rather than a
                // decryption of the new cache file.
                ShizukuModInstaller.copyFile(zip, destination);
                verifyBundle(destination, bundle);
                // The entry just written is pinned, so trimming removes older entries but never
                // this one, even if it alone exceeds the limit.
                trimCache(cacheDir, cacheFile);
            } finally {
                // The downloaded ZIP is removed whether or not caching succeeded.
                FileUtils.deleteQuietly(zip);
            }
        }
    }

    /**
     * Deletes the least recently modified .bin files, skipping pinned, until the total is at most
     * MAX_CACHE_BYTES; files of 200, 100 and 50 MiB total 350 MiB, and deleting the oldest
     * unpinned 200 MiB one leaves 150 MiB and stops the loop.
     */
    public static void trimCache(File cacheDir, File pinned) {
        File[] files = cacheDir.listFiles(f -> f.isFile() && f.getName().endsWith(".bin"));
        // listFiles gives null when the directory cannot be read, and nothing is trimmed then.
        if (files == null) return;
        long total = 0L;
        for (File file : files) total += Math.max(0L, file.length());
        if (total <= MAX_CACHE_BYTES) return;
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        for (File candidate : files) {
            if (total <= MAX_CACHE_BYTES) break;
            if (candidate.equals(pinned)) continue;
            long size = Math.max(0L, candidate.length());
            // Size is subtracted only when the delete succeeds, so an undeletable file keeps
            // counting and later candidates are removed instead.
            if (candidate.delete()) total -= size;
        }
    }

    /**
     * Returns the process-wide session copy of the selected bundle for this profile and variant,
     * rebuilding it from the cached ZIP when there is no entry or its file no longer has the
     * recorded length.
     */
    public static CachedBundle loadSession(Context context, GlueProfile profile, boolean ffMax, BundleInfo bundle, File sourceDir) throws Exception {
        File sessionDir = new File(context.getCacheDir(), ".glue_session");
        if (!sessionCleaned) {
            // Clears the directory only on the first call in the process, discarding session files
            // left without entries in sessions.
            FileUtils.deleteQuietly(sessionDir);
            sessionCleaned = true;
        }
        if (!sessionDir.exists() && !sessionDir.mkdirs()) throw new Exception("Không tạo được cache phiên bom keo");
        String cacheName = cacheFileName(profile, ffMax, bundle);
        CachedBundle cached = sessions.get(cacheName);
        if (cached != null && cached.file.isFile() && cached.file.length() == cached.length) return cached;
        sessions.remove(cacheName);
        File zip = new File(sourceDir, StringFormatter.format(".source-", cacheName, ".zip"));
        File extractDir = null;
        try {
            ensureCached(context, profile, ffMax, bundle, zip);
            extractDir = FileUtils.unpack(context, zip);
            File selected = findBundleFile(extractDir, bundle.entryName, profile.bundleCode);
            long size = selected.length();
            // Rejects an empty bundle file or one larger than 64 MiB, that is 67,108,864 bytes.
            if (size <= 0L || size > 67108864L) throw new Exception("Bundle bom keo có kích thước bất thường");
            File sessionFile = new File(sessionDir, cacheName + ".bundle");
            if (sessionFile.exists() && !sessionFile.delete()) throw new Exception("Không làm mới được cache phiên bom keo");
            ShizukuModInstaller.copyFile(selected, sessionFile);
            if (!sessionFile.isFile() || sessionFile.length() != size) throw new Exception("Cache phiên bom keo chưa hoàn chỉnh");
            // The record keeps the entry's own file name for fetchBundle to return, alongside the
            // session copy and its expected length.
            CachedBundle result = new CachedBundle(sessionFile, selected.getName(), size);
            sessions.put(cacheName, result);
            return result;
        } finally {
            // The unpacked tree and the ZIP are removed on success and failure alike; only the
            // session copy is kept.
            FileUtils.deleteQuietly(extractDir);
            FileUtils.deleteQuietly(zip);
        }
    }

    /**
     * With a declared entryName, returns that exact path after checking that it stays inside root,
     * is a file and passes isOptionalBundleName; with an empty one, walks the tree breadth first
     * and requires exactly one matching file.
     */
    public static File findBundleFile(File root, String entryName, String bundleCode) throws Exception {
        if (!root.isDirectory()) throw new Exception("ZIP bundle không hợp lệ");
        if (!entryName.isEmpty()) {
            File exact = new File(root, entryName);
            String rootPath = root.getCanonicalPath();
            // Canonical paths resolve .. segments and links, so an entry name like ../x that
            // leaves root fails the prefix test, and the appended separator stops a sibling such
            // as root2 from matching root.
            if (!exact.getCanonicalPath().startsWith(rootPath + File.separator) || !exact.isFile() || !GlueEditorUtils.isOptionalBundleName(exact.getName(), bundleCode)) {
                throw new Exception("Không tìm thấy bundle đã khai báo trong ZIP");
            }
            return exact;
        }
        ArrayDeque<File> queue = new ArrayDeque<>();
        queue.add(root);
        int entries = 0;
        File found = null;
        while (!queue.isEmpty()) {
            File[] children = queue.removeFirst().listFiles();
            if (children == null) continue;
            for (File child : children) {
                // Every listed child counts, directories included, and the walk fails once it
                // passes 20,000.
                if (++entries > 20_000) throw new Exception("ZIP bundle có quá nhiều file");
                if (child.isDirectory()) queue.addLast(child);
                else if (GlueEditorUtils.isOptionalBundleName(child.getName(), bundleCode)) {
                    // A second match is an error rather than a choice, since listFiles gives no
                    // fixed order to pick from.
                    if (found != null) throw new Exception("ZIP có nhiều bundle cùng mã, cần khai báo bundleEntry");
                    found = child;
                }
            }
        }
        if (found == null) throw new Exception("ZIP không chứa bundle bom keo đã chọn");
        return found;
    }

    /**
     * Accepts the file only if its length equals sizeBytes, it starts with the ZIP signature PK
     * and its SHA-256 equals sha256Hex.
     */
    public static void verifyBundle(File zip, BundleInfo bundle) throws Exception {
        if (!zip.isFile() || zip.length() != bundle.sizeBytes) throw new Exception("Dung lượng ZIP bundle không khớp");
        try (FileInputStream zipHead = new FileInputStream(zip)) {
            if (zipHead.read() != 'P' || zipHead.read() != 'K') throw new Exception("Gói bundle không phải ZIP");
        }
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        try (FileInputStream input = new FileInputStream(zip)) {
            byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = input.read(buffer)) > 0) digest.update(buffer, 0, read);
        }
        // Parses sha256Hex two digits at a time, for example ff becomes byte -1; an odd trailing
        // digit is dropped and a non-hex digit throws NumberFormatException.
        byte[] expected = new byte[bundle.sha256Hex.length() / 2];
        for (int i = 0; i < expected.length; i++) {
            int start = i * 2;
            expected[i] = (byte)Integer.parseInt(bundle.sha256Hex.substring(start, start + 2), 16);
        }
        // A wrong-length expected array simply fails the comparison.
        if (!MessageDigest.isEqual(digest.digest(), expected)) throw new Exception("SHA-256 của ZIP bundle không khớp");
    }
}
