package unnamed;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.UriPermission;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageDecoder;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.icu.text.DecimalFormatSymbols;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.StrictMode;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.text.InputType;
import android.text.TextDirectionHeuristic;
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.PermissionChecker;

import com.solnolia.skinff.NativeConfig;
import com.solnolia.skinff.R;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public abstract class StorageInstaller implements Callbacks {
    public static final int[] EMPTY_INTS = new int[0];
    public static final Object[] EMPTY_OBJECTS = new Object[0];
    public static final int[] THEME_ATTRS = new int[]{android.R.attr.theme, R.attr.theme};
    public static final int[] MATERIAL_OVERLAY_ATTRS = new int[]{R.attr.materialThemeOverlay};
    public static final int[] STATE_ENABLED_PRESSED = new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed};

    public abstract void onError(Throwable th);

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    public abstract void onEvent(ErrorEvent errorEvent);

    public abstract void onStateChange(LifecycleEvent lifecycleEvent, LifecycleEvent lifecycleEvent2);

    public abstract void onThreadStateChange(LifecycleEvent lifecycleEvent, Thread thread);

    public abstract boolean onCheck(StateMachine machine, StateValue stateValue);

    public abstract boolean onCompare(StateMachine machine, Object obj, Object obj2);

    public abstract boolean onTransition(StateMachine machine, LifecycleEvent lifecycleEvent, LifecycleEvent lifecycleEvent2);

    public static volatile Uri treeUri;
    private static final String PREF_NAME = "android_low";
    private static final String PREF_TREE = "picked_tree";

    public static void setDecorFitsSystemWindows(Window window, boolean decorFitsSystemWindows) {
        if (Build.VERSION.SDK_INT >= 35) {
            WindowInsetsHelper.setDecorFitsSystemWindowsV35(window, decorFitsSystemWindows);
        } else if (Build.VERSION.SDK_INT >= 30) {
            WindowInsetsHelper.setDecorFitsSystemWindowsV30(window, decorFitsSystemWindows);
        } else {
            View decorView = window.getDecorView();
            int vis = decorView.getSystemUiVisibility();
            int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            if (decorFitsSystemWindows) {
                vis &= ~flags;
            } else {
                vis |= flags;
            }
            decorView.setSystemUiVisibility(vis);
        }
    }

    public static void checkNotNull(Object obj) {
        if (obj == null) {
            NullPointerException e = new NullPointerException();
            sanitizeStackTrace(e, StorageInstaller.class.getName());
            throw e;
        }
    }

    public static void setLineHeightTop(TextView view, int lineHeight) {
        BundleUrls.checkNonNegative(lineHeight);
        if (Build.VERSION.SDK_INT >= 28) {
            Api28Helper.setFirstBaselineToTopHeight(view, lineHeight);
        } else {
            Paint.FontMetricsInt fontMetrics = view.getPaint().getFontMetricsInt();
            int offset = view.getIncludeFontPadding() ? fontMetrics.top : fontMetrics.ascent;
            if (lineHeight > Math.abs(offset)) {
                view.setPadding(view.getPaddingLeft(), lineHeight + offset, view.getPaddingRight(), view.getPaddingBottom());
            }
        }
    }

    public static void setLineHeightBottom(TextView view, int lineHeight) {
        BundleUrls.checkNonNegative(lineHeight);
        Paint.FontMetricsInt fontMetrics = view.getPaint().getFontMetricsInt();
        int offset = view.getIncludeFontPadding() ? fontMetrics.bottom : fontMetrics.descent;
        if (lineHeight > Math.abs(offset)) {
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), lineHeight - offset);
        }
    }

    public static void sanitizeStackTrace(RuntimeException e, String classNameToDrop) {
        StackTraceElement[] stackTrace = e.getStackTrace();
        int size = stackTrace.length;
        int lastSeenIndex = -1;
        for (int i = 0; i < size; i++) {
            if (classNameToDrop.equals(stackTrace[i].getClassName())) {
                lastSeenIndex = i;
            }
        }
        e.setStackTrace(Arrays.copyOfRange(stackTrace, lastSeenIndex + 1, size));
    }

    public static void checkNotNullWithMessage(Object obj, String message) {
        if (obj == null) {
            NullPointerException e = new NullPointerException(message);
            sanitizeStackTrace(e, StorageInstaller.class.getName());
            throw e;
        }
    }

    public static void checkNotNullMessage(Object object, String message) {
        if (object == null) {
            NullPointerException e = new NullPointerException(message.concat(" must not be null"));
            sanitizeStackTrace(e, StorageInstaller.class.getName());
            throw e;
        }
    }

    public static final void throwIfNull(Object p, String paramName) {
        if (p == null) {
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            int i = 0;
            String string = StorageInstaller.class.getName();
            while (!stackTrace[i].getClassName().equals(string)) {
                i++;
            }

            while (stackTrace[i].getClassName().equals(string)) {
                i++;
            }

            StringBuilder sb = new StringBuilder();
            sb.append("Parameter specified as non-null is null: ");
            sb.append("method ");
            sb.append(stackTrace[i].getClassName());
            sb.append(".");
            sb.append(stackTrace[i].getMethodName());
            sb.append(", parameter ");
            sb.append(paramName);

            NullPointerException e = new NullPointerException(sb.toString());
            sanitizeStackTrace(e, StorageInstaller.class.getName());
            throw e;
        }
    }

    public static void setLineSpacingExact(TextView view, int lineSpacingExtraPx) {
        BundleUrls.checkNonNegative(lineSpacingExtraPx);
        int lineHeightPx = view.getPaint().getFontMetricsInt(null);
        if (lineSpacingExtraPx != lineHeightPx) {
            float lineSpacingExtraPixels = (lineSpacingExtraPx - lineHeightPx);
            view.setLineSpacing(lineSpacingExtraPixels, 1f);
        }
    }

    public static File getTempFile(Context context) {
        File cacheDir = context.getCacheDir();
        if (cacheDir == null) {
            return null;
        }
        String prefix = ".font" + android.os.Process.myPid() + "-" + android.os.Process.myTid() + "-";
        for (int i = 0; i < 100; i++) {
            File file = new File(cacheDir, prefix + i);
            try {
                if (file.createNewFile()) {
                    return file;
                }
            } catch (IOException ignored) {
            }
        }
        return null;
    }

    public static TextMetricsParams getTextMetricsParams(AppCompatTextView view) {
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= 28) {
            return new TextMetricsParams(Api28Helper.getTextMetricsParams(view));
        }
        TextPaint paint = new TextPaint(view.getPaint());
        TextDirectionHeuristic heuristic = TextDirectionHeuristics.FIRSTSTRONG_LTR;
        int breakStrategy = view.getBreakStrategy();
        int hyphenationFrequency = view.getHyphenationFrequency();
        if (view.getTransformationMethod() instanceof PasswordTransformationMethod) {
            heuristic = TextDirectionHeuristics.LTR;
        } else if (sdk >= 28 && (view.getInputType() & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_PHONE) {
            // Phone input: follow the direction of the locale's digits
            byte directionality = Character.getDirectionality(
                    Api28Helper.getDigitStrings(DecimalFormatSymbols.getInstance(view.getTextLocale()))[0].codePointAt(0));
            heuristic = directionality != Character.DIRECTIONALITY_RIGHT_TO_LEFT && directionality != Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC ? TextDirectionHeuristics.LTR
                    : TextDirectionHeuristics.RTL;
        } else {
            boolean rtlLayout = view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
            switch (view.getTextDirection()) {
                case View.TEXT_DIRECTION_ANY_RTL:
                    heuristic = TextDirectionHeuristics.ANYRTL_LTR;
                    break;
                case View.TEXT_DIRECTION_LTR:
                    heuristic = TextDirectionHeuristics.LTR;
                    break;
                case View.TEXT_DIRECTION_RTL:
                    heuristic = TextDirectionHeuristics.RTL;
                    break;
                case View.TEXT_DIRECTION_LOCALE:
                    heuristic = TextDirectionHeuristics.LOCALE;
                    break;
                case View.TEXT_DIRECTION_FIRST_STRONG_LTR:
                    break;
                case View.TEXT_DIRECTION_FIRST_STRONG_RTL:
                    heuristic = TextDirectionHeuristics.FIRSTSTRONG_RTL;
                    break;
                default:
                    if (rtlLayout) {
                        heuristic = TextDirectionHeuristics.FIRSTSTRONG_RTL;
                    }
                    break;
            }
        }
        return new TextMetricsParams(paint, heuristic, breakStrategy, hyphenationFrequency);
    }

    public static int checkPermissionAndOp(Context context, String permission) {
        int pid = android.os.Process.myPid();
        int uid = android.os.Process.myUid();
        String packageName = context.getPackageName();
        if (context.checkPermission(permission, pid, uid) == PackageManager.PERMISSION_DENIED) {
            return PackageManager.PERMISSION_DENIED;
        }
        String op = AppOpsManager.permissionToOp(permission);
        if (op != null) {
            if (packageName == null) {
                String[] packages = context.getPackageManager().getPackagesForUid(uid);
                if (packages == null || packages.length <= 0) {
                    return PackageManager.PERMISSION_DENIED;
                }
                packageName = packages[0];
            }
            int currentUid = android.os.Process.myUid();
            String currentPackage = context.getPackageName();
            int mode;
            if (currentUid == uid && Objects.equals(currentPackage, packageName)) {
                if (Build.VERSION.SDK_INT >= 29) {
                    AppOpsManager appOps = context.getSystemService(AppOpsManager.class);
                    int callingUid = Binder.getCallingUid();
                    if (appOps == null) {
                        mode = AppOpsManager.MODE_IGNORED;
                    } else {
                        mode = appOps.checkOpNoThrow(op, callingUid, packageName);
                    }
                    if (mode == AppOpsManager.MODE_ALLOWED) {
                        String opPackage = ContextHelper.getOpPackageName(context);
                        mode = appOps != null ? appOps.checkOpNoThrow(op, uid, opPackage) : AppOpsManager.MODE_IGNORED;
                    }
                } else {
                    mode = context.getSystemService(AppOpsManager.class).noteProxyOpNoThrow(op, packageName);
                }
            } else {
                mode = context.getSystemService(AppOpsManager.class).noteProxyOpNoThrow(op, packageName);
            }
            if (mode != AppOpsManager.MODE_ALLOWED) {
                return PermissionChecker.PERMISSION_DENIED_APP_OP;
            }
        }
        return PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasStoragePermission(Context ctx) {
        if (Build.VERSION.SDK_INT >= 30) return true;
        if (isAndroid10()) return true;
        return BundleUtils.checkPermission(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestStoragePermissions(Activity act) {
        BundleUtils.requestPermissions(act, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 9988);
    }

    public static void restoreTreeUri(AppCompatActivity act) {
        if (treeUri != null) return;
        try {
            SharedPreferences sp = act.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            String s = sp.getString(PREF_TREE, null);
            if (s == null) return;
            Uri u = Uri.parse(s);
            if (!isAndroidDataUri(u)) return;
            List<UriPermission> perms = act.getContentResolver().getPersistedUriPermissions();
            for (UriPermission p : perms)
                if (p.getUri().equals(u) && p.isWritePermission()) {
                    treeUri = u;
                    return;
                }
        } catch (Throwable ignored) {
        }
    }

    public static void openTreePicker(final Activity act) {
        Uri initial = Uri.parse("content://com.android.externalstorage.documents/tree/" + "primary:Android/data".replace("/", "%2F"));
        Intent it = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        it.putExtra(DocumentsContract.EXTRA_INITIAL_URI, initial);
        it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        try {
            act.startActivityForResult(it, 9999);
        } catch (Throwable t) {
            SnackbarHelper.show(act, "Máy không hỗ trợ chọn thư mục Android/data", 2);
        }
    }

    public static boolean isAndroidDataUri(Uri uri) {
        if (uri == null) return false;
        try {
            String docId = DocumentsContract.getTreeDocumentId(uri);
            if (docId == null) return false;
            docId = Uri.decode(docId).replace("\\", "/").trim().toLowerCase(Locale.ROOT);
            return docId.equals("primary:android/data")
                    || docId.endsWith("/android/data")
                    || docId.endsWith(":android/data");
        } catch (Throwable t) {
            return false;
        }
    }

    public static void onPickTreeResult(AppCompatActivity act, int req, int res, Intent data) {
        if (req != 9999) return;
        if (res != Activity.RESULT_OK || data == null) {
            SnackbarHelper.show(act, "Bạn chưa chọn thư mục Android/data", 0);
            return;
        }
        Uri u = data.getData();
        if (!isAndroidDataUri(u)) {
            SnackbarHelper.show(act, "Chọn đúng thư mục Android/data rồi bấm CHỌN", 2);
            openTreePicker(act);
            return;
        }
        try {
            act.getContentResolver().takePersistableUriPermission(u, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } catch (Throwable ignored) {
        }
        treeUri = u;
        act.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putString(PREF_TREE, u.toString()).apply();
        SnackbarHelper.show(act, "Đã cấp quyền Android/data. Bấm cài lại để tiếp tục.", 1);
    }

    public static boolean isAndroid10() {
        int sdk = Build.VERSION.SDK_INT;
        return sdk >= 29 && sdk < 30;
    }

    public static boolean canAccessData(Context ctx) {
        if (isAndroid10()) return treeUri != null;
        return hasStoragePermission(ctx);
    }

    public static boolean hasStorageAccess(Context ctx) {
        return hasStoragePermission(ctx);
    }

    public static void requestStorageAccess(Activity act) {
        requestStoragePermissions(act);
    }

    public static boolean hasInstallAccess(Context ctx) {
        return canAccessData(ctx);
    }

    public static boolean usesFolderPicker() {
        return isAndroid10();
    }

    public static void openFolderPicker(Activity act) {
        openTreePicker(act);
    }

    public static void handleActivityResult(AppCompatActivity act, int req, int res, Intent data) {
        onPickTreeResult(act, req, res, data);
    }

    public static void initialize(AppCompatActivity act) {
        restoreTreeUri(act);
    }

    public static File getExternalDataDir(String pkg) {
        File[] roots = {
                new File("/sdcard/Android/data"),
                new File("/storage/emulated/0/Android/data"),
                new File(Environment.getExternalStorageDirectory(), "Android/data")
        };
        for (File root : roots) {
            File dir = new File(root, pkg);
            try {
                if (!dir.exists() && !dir.mkdirs()) continue;
                // Kiểm tra quyền ghi bằng cách tạo 1 file thử rồi xóa
                File probe = new File(dir, ".mlw_" + System.currentTimeMillis());
                try (FileOutputStream fos = new FileOutputStream(probe)) {
                    fos.write(1);
                    fos.flush();
                }
                boolean ok = probe.exists() && probe.length() > 0;
                // Dọn file thử
                probe.delete();
                if (ok) return dir;
            } catch (Throwable ignored) {
                // tiếp tục thử đường khác
            }
        }
        return null;
    }

    public static FileHandle openDataDir(Activity act, String pkg) throws Exception {
        if (treeUri == null) throw new StorageException("Cần cấp quyền Android/data");
        FileHandle root = FileHandle.fromTree(act, treeUri);
        if (!root.exists()) {
            throw new StorageException("Quyền Android/data đã mất");
        }
        FileHandle target = findChild(root, pkg);
        if (target == null) target = root.createChild(pkg);
        if (target == null || !target.exists())
            throw new Exception("Không mở được thư mục " + pkg);
        return target;
    }

    public static void copyFilesToDataDir(File src, String pkg, int n) throws Exception {
        File dir = getExternalDataDir(pkg);
        if (dir == null)
            throw new Exception("Không ghi được vào Android/data. Cấp quyền bộ nhớ rồi thử lại.");
        int copied = ShizukuModInstaller.copyFilesInto(src, dir);
        ShizukuModInstaller.makeWorldAccessible(dir);
        ShizukuModInstaller.verifyInstalledCopy(src, dir);
        if (copied < n) throw new Exception("Cài thiếu file (" + copied + "/" + n + ")");
    }

    public static File downloadZip(Context context, String url) throws Exception {
        if (url.isEmpty()) {
            throw new Exception("Link tải trống");
        } else {
            // Dùng private internal storage của app
            File dir = new File(context.getCacheDir(), ".solnolia_secure_temp");
            if (!dir.exists() && !dir.mkdirs())
                throw new Exception("Không tạo được thư mục tạm");
            // Ẩn thư mục khỏi gallery/scanner
            File nomedia = new File(dir, ".nomedia");
            if (!nomedia.exists()) try {
                nomedia.createNewFile();
            } catch (Throwable ignored) {
            }
            File tmp = new File(dir, ".mod_data_" + System.currentTimeMillis() + ".zip");
            Throwable last = null;
            for (int i = 1; i <= 3; i++) {
                try {
                    downloadFile(tmp, url);
                    verifyZip(tmp);
                    return tmp;
                } catch (Exception e) {
                    last = e;
                    FileUtils.deleteQuietly(tmp);
                    try {
                        Thread.sleep(i * 1500L);
                    } catch (InterruptedException ignored) {
                    }
                }
            }
            throw new Exception("Server quá tải, vui lòng thử lại sau! (" + (last != null ? last.getMessage() : "") + ")");
        }
    }

    // Giới hạn cứng 700MB
    private static final long MAX_DOWNLOAD_BYTES = 700L * 1024 * 1024;
    private static final int MAX_REDIRECTS = 5;
    private static final int CONNECT_TIMEOUT_MS = 60000;
    private static final int READ_TIMEOUT_MS = 60000;

    public static void downloadFile(File dest, String u) throws Exception {
        String curr = u;
        for (int r = 0; r <= MAX_REDIRECTS; r++) {
            URL url = new URL(curr);
            String proto = url.getProtocol() == null ? "" : url.getProtocol().toLowerCase(Locale.ROOT);
            if (!proto.equals("https")) throw new Exception("Chỉ cho phép tải ZIP qua HTTPS");
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            try {
                c.setInstanceFollowRedirects(false);
                c.setConnectTimeout(CONNECT_TIMEOUT_MS);
                c.setReadTimeout(READ_TIMEOUT_MS);
                c.setRequestProperty("Accept-Encoding", "identity");
                c.setRequestProperty("User-Agent", "Mozilla/5.0 (Android 11; Mobile) AppleWebKit/537.36");
                c.connect();
                int code = c.getResponseCode();
                if (code == 301 || code == 302 || code == 303 || code == 307 || code == 308) {
                    String loc = c.getHeaderField("Location");
                    if (loc == null || loc.isEmpty())
                        throw new Exception("Redirect lỗi");
                    curr = new URL(url, loc).toString();
                    continue;
                }
                if (code != 200) throw new Exception("Lỗi tải từ Server: " + code);
                long len = c.getContentLengthLong();
                if (len > MAX_DOWNLOAD_BYTES) throw new Exception("File quá lớn");
                long total = 0;
                try (InputStream in = c.getInputStream();
                     FileOutputStream out = new FileOutputStream(dest)) {
                    byte[] buf = new byte[1 << 16];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        total += n;
                        if (total > MAX_DOWNLOAD_BYTES)
                            throw new Exception("File vượt giới hạn cho phép");
                        out.write(buf, 0, n);
                    }
                    out.flush();
                    out.getFD().sync();
                }
                if (total <= 0) throw new Exception("Tải về rỗng");
                if (len > 0 && total != len)
                    throw new Exception("Tải thiếu dữ liệu (" + total + "/" + len + ")");
                return;
            } finally {
                c.disconnect();
            }
        }
        throw new Exception("Quá nhiều lần chuyển hướng");
    }

    public static void verifyZip(File zip) throws Exception {
        if (!zip.exists() || zip.length() < 4) throw new Exception("File tải không hợp lệ");
        try (FileInputStream in = new FileInputStream(zip)) {
            byte[] b = new byte[2];
            if (in.read(b) != 2 || b[0] != 'P' || b[1] != 'K')
                throw new Exception("File tải không phải ZIP hợp lệ");
        }
    }

    public static void installZip(Activity act, String link, boolean max) throws Exception {
        if (link.isEmpty()) throw new Exception("Link ZIP rỗng");
        forceStopGame(act, max);
        String pkg = max ? "com.dts.freefiremax" : "com.dts.freefireth";
        // Tải ZIP vào cache riêng của app (không lẫn folder mod, không quét gallery)
        File zip = downloadZip(act, link);
        File tmp;
        try {
            tmp = FileUtils.extractZip(act, zip);
        } finally {
            // Xóa file ZIP gốc ngay sau khi giải nén
            FileUtils.deleteQuietly(zip);
        }
        try {
            File src = BundleUtils.findPackageDir(tmp, pkg);
            if (src == null) src = BundleUtils.findPackageDir(tmp, max ? "com.dts.freefireth" : "com.dts.freefiremax");
            if (src == null) throw new Exception("Không thấy folder gói game trong ZIP");
            int n = ShizukuModInstaller.countFiles(src);
            if (n <= 0) throw new Exception("ZIP không có file nào để cài");
            // Android 11+: only the shell user (Shizuku) writes into another app's Android/data.
            if (ShizukuModInstaller.usesShizuku(act)) ShizukuModInstaller.installMod(act, src, max);
            else if (isAndroid10()) copyFilesViaSaf(act, src, pkg, n);
            else copyFilesToDataDir(src, pkg, n);
        } finally {
            // Xóa dir giải nén tạm
            FileUtils.deleteQuietly(tmp);
        }
    }

    public static void copyFilesViaSaf(Activity act, File src, String pkg, int n) throws Exception {
        if (treeUri == null) throw new StorageException("Cần cấp quyền thư mục Android/data để cài trên Android 10");
        FileHandle base = FileHandle.fromTree(act, treeUri);
        if (!base.exists()) {
            treeUri = null;
            throw new StorageException("Quyền Android/data đã mất, hãy cấp lại");
        }
        FileHandle target = findChild(base, pkg);
        if (target == null) target = base.createChild(pkg);
        if (target == null || !target.exists())
            throw new Exception("Không tạo được thư mục " + pkg + " qua SAF");
        int copied = ShizukuModInstaller.copyToSaf(act, src, target, true);
        if (copied < n) throw new Exception("Cài thiếu file (" + copied + "/" + n + ")");
    }

    public static void forceStopGame(Activity activity, boolean max) {
        String pkg = max ? "com.dts.freefiremax" : "com.dts.freefireth";
        try {
            Process process = Runtime.getRuntime().exec(new String[]{"am", "force-stop", pkg});
            process.waitFor();
            process.destroy();
        } catch (Throwable ignored) {
        }
        try {
            ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                am.killBackgroundProcesses(pkg);
            }
        } catch (Throwable ignored) {
        }
        try {
            Thread.sleep(600L);
        } catch (InterruptedException ignored) {
        }
    }

    public static String findBundleName(Activity act, boolean max, String id, File dest) throws Exception {
        if (!id.matches("[0-9]{3}")) throw new Exception("Mã bom keo không hợp lệ");
        String pkg = max ? "com.dts.freefiremax" : "com.dts.freefireth";
        forceStopGame(act, max);
        File parent = dest.getParentFile();
        if (parent == null || (!parent.exists() && !parent.mkdirs()))
            throw new Exception("Không tạo được thư mục làm việc");
        if (dest.exists() && !dest.delete())
            throw new Exception("Không làm mới được bundle tạm");
        String name;
        if (isAndroid10()) {
            if (treeUri == null)
                throw new StorageException("Cần cấp quyền Android/data");
            FileHandle root = FileHandle.fromTree(act, treeUri);
            FileHandle base = findChild(root, pkg);
            if (base == null) throw new Exception("Chưa có dữ liệu game trên máy");
            FileHandle dir = ShizukuModInstaller.findByPath(base, "files/contentcache/Optional/android/gameassetbundles");
            if (dir == null || !dir.isDirectory())
                throw new Exception("Hãy mở game tải đủ tài nguyên trước");
            FileHandle hit = null;
            for (FileHandle f : dir.listChildren()) {
                String n = f == null ? null : f.getName();
                if (f != null && f.isFile() && n != null && (n.startsWith("optionalab_weapon_" + id + ".") || n.startsWith("optionalab_" + id + "."))) {
                    if (hit != null) throw new Exception("Có nhiều bundle bom keo, hãy cập nhật game");
                    hit = f;
                }
            }
            if (hit == null) throw new Exception("Không tìm thấy tài nguyên bom keo");
            name = hit.getName();
            ShizukuModInstaller.copySafFile(act, hit, dest);
        } else {
            File dir = new File(new File(Environment.getExternalStorageDirectory(), "Android/data/" + pkg), "files/contentcache/Optional/android/gameassetbundles");
            File[] hits = dir.listFiles(new BundleFileFilter(id));
            if (hits == null || hits.length == 0)
                throw new Exception("Không tìm thấy tài nguyên bom keo");
            if (hits.length != 1)
                throw new Exception("Có nhiều bundle bom keo, hãy cập nhật game");
            name = hits[0].getName();
            ShizukuModInstaller.copyFile(hits[0], dest);
        }
        if (!GlueEditorUtils.isOptionalBundleName(name, id) || !dest.isFile() || dest.length() <= 0 || dest.length() > 64 * 1024 * 1024) {
            dest.delete();
            throw new Exception("Bundle bom keo không hợp lệ");
        }
        return name;
    }

    public static boolean writeStream(File f, InputStream in) {
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
        FileOutputStream fos = null;
        boolean ok = false;
        try {
            fos = new FileOutputStream(f, false);
            byte[] buffer = new byte[1024];
            int count;
            while ((count = in.read(buffer)) != -1) {
                fos.write(buffer, 0, count);
            }
            ok = true;
        } catch (IOException ignored) {
        } finally {
            closeQuietly(fos);
            StrictMode.setThreadPolicy(policy);
        }
        return ok;
    }

    public static void closeQuietly(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    public static boolean copyRawResource(File f, Resources res, int resId) {
        InputStream in = null;
        try {
            in = res.openRawResource(resId);
            return writeStream(f, in);
        } finally {
            closeQuietly(in);
        }
    }

    public static void deleteRecursive(FileHandle n) {
        if (n == null) return;
        if (n.isDirectory()) {
            for (FileHandle c : n.listChildren()) deleteRecursive(c);
        }
        try {
            DocumentsContract.deleteDocument(((Context) n.context).getContentResolver(), (Uri) n.uri);
        } catch (Throwable ignored) {
        }
    }

    public static MappedByteBuffer mapFile(Context context, Uri uri) {
        try (ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "r", null)) {
            if (pfd == null) return null;
            try (FileInputStream inputStream = new FileInputStream(pfd.getFileDescriptor())) {
                FileChannel fc = inputStream.getChannel();
                long declaredLength = fc.size();
                return fc.map(FileChannel.MapMode.READ_ONLY, 0, declaredLength);
            }
        } catch (IOException e) {
            return null;
        }
    }

    public static int clamp(int value, int min, int max) {
        if (value < min) {
            return min;
        }
        if (value > max) {
            return max;
        }
        return value;
    }

    public static final int binarySearchInt(int size, int key, int[] array) {
        throwIfNull(array, "array");
        int low = 0;
        int high = size - 1;

        while (low <= high) {
            int mid = (low + high) >>> 1;
            int value = array[mid];
            if (value < key) {
                low = mid + 1;
            } else {
                if (value <= key) {
                    return mid;
                }
                high = mid - 1;
            }
        }
        return ~low;
    }

    public static final int binarySearchLong(long[] array, int size, long key) {
        throwIfNull(array, "array");
        int low = 0;
        int high = size - 1;

        while (low <= high) {
            int mid = (low + high) >>> 1;
            long value = array[mid];
            if (value < key) {
                low = mid + 1;
            } else {
                if (value <= key) {
                    return mid;
                }
                high = mid - 1;
            }
        }
        return ~low;
    }

    public static FileHandle findChild(FileHandle p, String name) {
        FileHandle exact = null;
        for (FileHandle c : p.listChildren()) {
            if (name.equals(c.getName())) {
                exact = c;
                break;
            }
        }
        if (exact != null) return exact;
        for (FileHandle c : p.listChildren())
            if (c != null && name.equalsIgnoreCase(c.getName())) return c;
        return null;
    }

    public static boolean isValidBitmap(Bitmap src) {
        return src != null && !src.isRecycled() && src.getWidth() > 0 && src.getHeight() > 0;
    }

    // Spreads color from more opaque neighbours into translucent pixels, up to 4 passes
    public static void dilatePixels(Bitmap src) {
        if (!isValidBitmap(src) || !src.isMutable()) return;
        final int w = src.getWidth();
        final int h = src.getHeight();
        int[] cur = new int[w * h];
        int[] nxt = new int[w * h];
        src.getPixels(cur, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 4; pass++) {
            System.arraycopy(cur, 0, nxt, 0, cur.length);
            boolean changed = false;
            for (int y = 1; y < h - 1; y++) {
                for (int x = 1; x < w - 1; x++) {
                    int idx = y * w + x;
                    int a = Color.alpha(cur[idx]);
                    if (a >= 224) continue;
                    int bestA = a, r = 0, g = 0, b = 0, weight = 0;
                    for (int dy = -1; dy <= 1; dy++) {
                        for (int dx = -1; dx <= 1; dx++) {
                            if (dx == 0 && dy == 0) continue;
                            int c = cur[idx + dy * w + dx];
                            int ca = Color.alpha(c);
                            if (ca > bestA && ca >= 16) {
                                r += Color.red(c) * ca;
                                g += Color.green(c) * ca;
                                b += Color.blue(c) * ca;
                                weight += ca;
                            }
                        }
                    }
                    if (weight > 0) {
                        nxt[idx] = Color.argb(a, r / weight, g / weight, b / weight);
                        changed = true;
                    }
                }
            }
            if (!changed) break;
            int[] tmp = cur;
            cur = nxt;
            nxt = tmp;
        }
        src.setPixels(cur, 0, w, 0, 0, w, h);
    }

    public static Bitmap loadBitmap(Context context, Uri uri) throws Exception {
        Bitmap bitmap;
        if (Build.VERSION.SDK_INT >= 28) {
            bitmap = ImageDecoder.decodeBitmap(ImageDecoder.createSource(context.getContentResolver(), uri), new HeaderDecodedListener());
        } else {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                throw new Exception("Ảnh không hợp lệ");
            }
            // Halve the size until the longer side is at most 1024 px
            int sampleSize;
            for (sampleSize = 1; Math.max(bounds.outWidth / sampleSize, bounds.outHeight / sampleSize) > 1024; sampleSize *= 2) {
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
        }
        if (bitmap == null) {
            throw new Exception("Không giải mã được ảnh");
        }
        Bitmap copy;
        try {
            copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            if (copy == null) {
                throw new Exception("Không chuẩn hóa được ảnh");
            }
            dilatePixels(copy);
        } finally {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        return copy;
    }

    public static boolean equalsNullable(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    public static Context wrapContext(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(attrs, MATERIAL_OVERLAY_ATTRS, defStyleAttr, defStyleRes);
        int themeResId = a.getResourceId(0, 0);
        a.recycle();
        boolean wrapped = (context instanceof ThemedContext) && ((ThemedContext) context).themeResId == themeResId;
        if (themeResId == 0 || wrapped) {
            // We should only wrap the context if the ThemedContext wrapper isn't already present and
            // materialThemeOverlay has a valid value.
            return context;
        }

        ThemedContext c = new ThemedContext(context, themeResId);
        // We apply the Widget attrs to the ContextThemeWrapper since that'll get applied during view
        // inflation while the materialThemeOverlay attr will not.
        TypedArray widgetA =
                context.obtainStyledAttributes(attrs, THEME_ATTRS);
        int widgetThemeResId = widgetA.getResourceId(0, 0);
        int widgetDefStyleResId = widgetA.getResourceId(1, 0);
        widgetA.recycle();
        // Use android:theme, falling back to app:theme.
        if (widgetThemeResId == 0) {
            widgetThemeResId = widgetDefStyleResId;
        }
        if (widgetThemeResId != 0) {
            c.getTheme().applyStyle(widgetThemeResId, /* force= */ true);
        }
        return c;
    }

    public static ColorStateList fixColorStateList(ColorStateList csl) {
        if (csl == null) return ColorStateList.valueOf(Color.TRANSPARENT);
        if (Build.VERSION.SDK_INT <= 27 && Color.alpha(csl.getDefaultColor()) == 0) {
            Color.alpha(csl.getColorForState(STATE_ENABLED_PRESSED, 0));
        }
        return csl;
    }

    public static void verifyBundleExists(Activity act, String bundleName, boolean max) throws Exception {
        String pkg = max ? "com.dts.freefiremax" : "com.dts.freefireth";
        List<String> files = BundleUtils.listBundleFiles(bundleName);
        if (BundleUtils.hasAllBundles(act, max, files)) {
            File src = new File(BundleUtils.getBundleDir(act, max, files), files.get(0));
            if (!src.isFile() || src.length() <= 0)
                throw new Exception("Bản gốc tài nguyên bom keo không còn");
            return;
        }
        if (isAndroid10()) {
            if (treeUri == null)
                throw new StorageException("Cần cấp quyền Android/data");
            FileHandle root = FileHandle.fromTree(act, treeUri);
            FileHandle target = ShizukuModInstaller.findByPath(findChild(root, pkg), files.get(0));
            if (target == null || !target.isFile() || BundleUrls.queryLong((Context) target.context, (Uri) target.uri, OpenableColumns.SIZE, 0L) <= 0)
                throw new Exception("Không tìm thấy tài nguyên bom keo");
            return;
        }
        File target = null;
        File root = getExternalDataDir(pkg);
        if (root != null) target = new File(root, files.get(0));
        if (target == null || !target.isFile() || target.length() <= 0)
            throw new Exception("Không tìm thấy tài nguyên bom keo");
    }

    public static void restoreFiles(Activity act, boolean max, List<String> files) throws Exception {
        String pkg = max ? "com.dts.freefiremax" : "com.dts.freefireth";
        ArrayList<String> pending = BundleUtils.collectMissingFiles(act, max, files);
        File dir = BundleUtils.getBundleDir(act, max, pending);
        forceStopGame(act, max);
        if (isAndroid10()) {
            FileHandle target = openDataDir(act, pkg);
            for (String name : pending) {
                File src = new File(dir, name);
                FileHandle dest = ShizukuModInstaller.findByPath(target, name);
                if (src.isFile()) {
                    String[] parts = BundleUtils.normalizePath(name).split("/");
                    FileHandle parent = target;
                    for (int i = 0; i < parts.length - 1; i++) {
                        FileHandle child = ShizukuModInstaller.findChildByName(parent, parts[i]);
                        if (child == null) child = parent.createChild(parts[i]);
                        parent = child;
                        if (parent == null || !parent.isDirectory())
                            throw new Exception("Không tạo được " + parts[i]);
                    }
                    FileHandle existing = ShizukuModInstaller.findChildByName(parent, parts[parts.length - 1]);
                    if (existing != null && existing.isDirectory())
                        throw new Exception("Trùng tên thư mục");
                    if (existing == null) {
                        Context parentContext = (Context) parent.context;
                        Uri created = null;
                        try {
                            created = DocumentsContract.createDocument(parentContext.getContentResolver(), (Uri) parent.uri, "application/octet-stream", parts[parts.length - 1]);
                        } catch (Exception ignored) {
                        }
                        existing = created == null ? null : new FileHandle(parentContext, 18, created);
                    }
                    if (existing == null)
                        throw new Exception("Không tạo được file đích");
                    if (!src.isFile())
                        throw new Exception("File khôi phục không hợp lệ");
                    try (ParcelFileDescriptor descriptor = act.getContentResolver().openFileDescriptor((Uri) existing.uri, "wt")) {
                        if (descriptor == null)
                            throw new Exception("Không mở được file SAF đích");
                        try (FileInputStream in = new FileInputStream(src);
                             OutputStream out = new FileOutputStream(descriptor.getFileDescriptor())) {
                            byte[] buf = new byte[1 << 18];
                            int n;
                            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
                            out.flush();
                            try {
                                descriptor.getFileDescriptor().sync();
                            } catch (Throwable ignored) {
                            }
                        }
                    }
                } else if (dest != null) {
                    try {
                        DocumentsContract.deleteDocument(((Context) dest.context).getContentResolver(), (Uri) dest.uri);
                    } catch (Exception ignored) {
                    }
                }
            }
        } else if (ShizukuModInstaller.usesShizuku(act)) {
            ShizukuModInstaller.restoreViaShell(dir, pending, max);
        } else {
            File game = getExternalDataDir(pkg);
            if (game == null)
                throw new Exception("Không truy cập được dữ liệu game");
            for (String name : pending) {
                File src = new File(dir, name);
                File dest = new File(game, name);
                if (src.isFile()) ShizukuModInstaller.copyFile(src, dest);
                else if (dest.exists() && !dest.delete())
                    throw new Exception("Không xóa được file mod " + dest.getName());
            }
        }
        BundleUtils.cleanupBundles(act, max, pending);
    }

    public static void clearData(Activity activity, boolean isMax) throws Exception {
        String pkg = isMax ? "com.dts.freefiremax" : "com.dts.freefireth";
        if (isAndroid10()) {
            if (treeUri == null)
                throw new StorageException("Cần cấp quyền Android/data để xóa dữ liệu");
            FileHandle root = FileHandle.fromTree(activity, treeUri);
            if (!root.exists()) {
                treeUri = null;
                throw new StorageException("Quyền Android/data đã mất, hãy cấp lại");
            }
            FileHandle base = findChild(root, pkg);
            if (base == null) throw new Exception("Chưa có dữ liệu " + pkg + " trên máy");
            for (FileHandle c : base.listChildren()) deleteRecursive(c);
            return;
        }
        if (ShizukuModInstaller.usesShizuku(activity)) {
            ShizukuModInstaller.clearViaShell(isMax);
            return;
        }
        if (!hasStoragePermission(activity))
            throw new Exception("Cần quyền bộ nhớ");
        File dir = new File(Environment.getExternalStorageDirectory(), "Android/data/" + pkg);
        if (!dir.exists()) throw new Exception("Chưa có dữ liệu " + pkg + " trên máy");
        File[] children = dir.listFiles();
        if (children != null) for (File f : children) FileUtils.deleteQuietly(f);
        children = dir.listFiles();
        if (children != null && children.length > 0)
            throw new Exception("Không xóa hết dữ liệu " + pkg);
    }

    public static boolean isInDirection(int direction, Rect src, Rect dest) {
        switch (direction) {
            case View.FOCUS_LEFT:
                return (src.right > dest.right || src.left >= dest.right) && src.left > dest.left;
            case View.FOCUS_RIGHT:
                return (src.left < dest.left || src.right <= dest.left) && src.right < dest.right;
            case View.FOCUS_UP:
                return (src.bottom > dest.bottom || src.top >= dest.bottom) && src.top > dest.top;
            case View.FOCUS_DOWN:
                return (src.top < dest.top || src.bottom <= dest.top) && src.bottom < dest.bottom;
        }
        throw new IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, "
                + "FOCUS_LEFT, FOCUS_RIGHT}.");
    }

    public static int getCenterDistance(int direction, Rect source, Rect dest) {
        switch (direction) {
            case View.FOCUS_LEFT:
            case View.FOCUS_RIGHT:
                int sourceCenterY = source.top + source.height() / 2;
                int destCenterY = dest.top + dest.height() / 2;
                return Math.abs(sourceCenterY - destCenterY);
            case View.FOCUS_UP:
            case View.FOCUS_DOWN:
                int sourceCenterX = source.left + source.width() / 2;
                int destCenterX = dest.left + dest.width() / 2;
                return Math.abs(sourceCenterX - destCenterX);
        }
        throw new IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, "
                + "FOCUS_LEFT, FOCUS_RIGHT}.");
    }

    public static int getGapDistance(int direction, Rect src, Rect dest) {
        int result;
        switch (direction) {
            case View.FOCUS_UP:
                result = src.top - dest.bottom;
                break;
            case View.FOCUS_DOWN:
                result = dest.top - src.bottom;
                break;
            case View.FOCUS_LEFT:
                result = src.left - dest.right;
                break;
            case View.FOCUS_RIGHT:
                result = dest.left - src.right;
                break;
            default:
                throw new IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, "
                        + "FOCUS_LEFT, FOCUS_RIGHT}.");
        }
        return Math.max(0, result);
    }

    public static boolean isStateFocusedEnabled(int[] state) {
        boolean stateEnabled = false;
        boolean stateInteractive = false;
        for (int s : state) {
            if (s == android.R.attr.state_enabled) {
                stateEnabled = true;
            } else if (s == android.R.attr.state_focused
                    || s == android.R.attr.state_pressed
                    || s == android.R.attr.state_hovered) {
                stateInteractive = true;
            }
        }
        return stateEnabled && stateInteractive;
    }

    public static int sharpenChannel(int value, int base) {
        return Math.max(0, Math.min(255, Math.round((value - base) * 0.42F + value)));
    }

    public static ActionMode.Callback unwrapSelectionCallback(ActionMode.Callback callback) {
        return callback instanceof SelectionCallbackWrapper && Build.VERSION.SDK_INT >= 26
                ? ((SelectionCallbackWrapper) callback).wrappedCallback : callback;
    }

    public static ActionMode.Callback wrapSelectionCallback(ActionMode.Callback callback, TextView view) {
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= 26 && sdk <= 27 && !(callback instanceof SelectionCallbackWrapper) && callback != null) {
            return new SelectionCallbackWrapper(callback, view);
        }
        return callback;
    }

    public static Bitmap createPanelMaskBitmap() {
        Bitmap maskBitmap = Bitmap.createBitmap(511, 511, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(maskBitmap);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);

        Path lowerLeftPanelPath = getPanelPath(0);
        lowerLeftPanelPath.transform(createPanelMatrix(0));
        canvas.drawPath(lowerLeftPanelPath, paint);

        Path rightPanelPath = getPanelPath(1);
        rightPanelPath.transform(createPanelMatrix(1));
        canvas.drawPath(rightPanelPath, paint);

        Path upperLeftPanelPath = getPanelPath(2);
        upperLeftPanelPath.transform(createPanelMatrix(2));
        canvas.drawPath(upperLeftPanelPath, paint);

        return maskBitmap;
    }

    public static Path getPanelPath(int panelId) {
        if (panelId == 0) {
            return buildPath(
                    37.0f, 13.0f,
                    474.0f, 13.0f,
                    489.0f, 53.0f,
                    473.0f, 91.0f,
                    488.0f, 135.0f,
                    469.0f, 194.0f,
                    435.0f, 216.0f,
                    77.0f, 216.0f,
                    43.0f, 196.0f,
                    26.0f, 142.0f,
                    42.0f, 99.0f,
                    27.0f, 54.0f);
        } else if (panelId == 1) {
            return buildPath(
                    58.0f, 227.0f,
                    451.0f, 227.0f,
                    472.0f, 258.0f,
                    457.0f, 301.0f,
                    472.0f, 350.0f,
                    452.0f, 419.0f,
                    61.0f, 419.0f,
                    40.0f, 389.0f,
                    52.0f, 346.0f,
                    39.0f, 300.0f);
        } else if (panelId == 2) {
            return buildPath(
                    43.0f, 437.0f,
                    454.0f, 437.0f,
                    472.0f, 452.0f,
                    459.0f, 495.0f,
                    55.0f, 495.0f,
                    36.0f, 475.0f);
        } else {
            throw new IllegalArgumentException("Panel bom keo không hợp lệ");
        }
    }

    public static RectF getPanelBounds(int panelId) {
        if (panelId == 0) {
            return new RectF(26.0f, 13.0f, 489.0f, 216.0f);
        } else if (panelId == 1) {
            return new RectF(39.0f, 227.0f, 472.0f, 419.0f);
        } else if (panelId == 2) {
            return new RectF(36.0f, 437.0f, 472.0f, 495.0f);
        } else {
            throw new IllegalArgumentException("Panel bom keo không hợp lệ");
        }
    }

    public static Matrix createPanelMatrix(int panelId) {
        RectF bounds = getPanelBounds(panelId);
        Matrix matrix = new Matrix();
        if (panelId == 1) {
            // Panel 1 is stretched vertically so its bottom edge lands at y = 439
            RectF scaledBounds = getPanelBounds(panelId);
            RectF targetBounds = new RectF(scaledBounds.left, scaledBounds.top, scaledBounds.right, 439.0f);
            matrix.setRectToRect(scaledBounds, targetBounds, Matrix.ScaleToFit.FILL);
        }
        return matrix;
    }

    public static Path buildPath(float... points) {
        Path path = new Path();
        path.moveTo(points[0], points[1]);
        for (int i = 2; i < points.length; i += 2) {
            path.lineTo(points[i], points[i + 1]);
        }
        path.close();
        return path;
    }

    public static boolean isBestCandidate(int direction, Rect source, Rect dest1, Rect dest2) {
        boolean dest1Overlaps = isOverlapping(direction, source, dest1);
        boolean dest2Overlaps = isOverlapping(direction, source, dest2);
        if (dest2Overlaps || !dest1Overlaps) {
            return false;
        }

        switch (direction) {
            case View.FOCUS_LEFT:
                if (source.left < dest2.right) {
                    return true;
                }
                break;
            case View.FOCUS_RIGHT:
                if (source.right > dest2.left) {
                    return true;
                }
                break;
            case View.FOCUS_UP:
                if (source.top < dest2.bottom) {
                    return true;
                }
                break;
            case View.FOCUS_DOWN:
                if (source.bottom > dest2.top) {
                    return true;
                }
                break;
            default:
                throw new IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, "
                        + "FOCUS_LEFT, FOCUS_RIGHT}.");
        }
        if (direction == View.FOCUS_LEFT || direction == View.FOCUS_RIGHT) {
            return true;
        }

        int distance1 = getGapDistance(direction, source, dest1);
        int farEdgeDistance;
        switch (direction) {
            case View.FOCUS_LEFT:
                farEdgeDistance = Math.max(1, source.left - dest2.left);
                break;
            case View.FOCUS_RIGHT:
                farEdgeDistance = Math.max(1, dest2.right - source.right);
                break;
            case View.FOCUS_UP:
                farEdgeDistance = Math.max(1, source.top - dest2.top);
                break;
            case View.FOCUS_DOWN:
                farEdgeDistance = Math.max(1, dest2.bottom - source.bottom);
                break;
            default:
                throw new IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, "
                        + "FOCUS_LEFT, FOCUS_RIGHT}.");
        }
        return distance1 < farEdgeDistance;
    }

    public static boolean isOverlapping(int direction, Rect rect1, Rect rect2) {
        switch (direction) {
            case View.FOCUS_UP:
            case View.FOCUS_DOWN:
                return rect1.left <= rect2.right && rect1.right >= rect2.left;
            case View.FOCUS_LEFT:
            case View.FOCUS_RIGHT:
                return rect1.bottom >= rect2.top && rect1.top <= rect2.bottom;
        }
        throw new IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, "
                + "FOCUS_LEFT, FOCUS_RIGHT}.");
    }

    public static String normalizeKey(String k) {
        if (k == null) return "";
        return k.trim().toUpperCase(Locale.ROOT).replace(" ", "");
    }

    public static boolean isValidDeviceId(String key) {
        if (key == null) return false;
        String v = normalizeKey(key);
        return v.matches("SOLNOLIA-[A-Z0-9]{4,8}-[A-Z0-9]{4,8}");
    }

    public static String deviceIdCache;
    public static String deviceIdOverride;

    public static String getDeviceIdOverride(Context ctx) {
        try {
            return ctx.getSharedPreferences("ml_device", Context.MODE_PRIVATE).getString("key_override", "");
        } catch (Throwable t) {
            return "";
        }
    }

    public static void setDeviceIdOverride(Context ctx, String key) {
        String k = normalizeKey(key);
        // Key không hợp lệ thì dùng ID của máy.
        deviceIdOverride = isValidDeviceId(k) ? k : getDeviceId(ctx);
        ctx.getSharedPreferences("ml_device", Context.MODE_PRIVATE).edit().putString("key_override", deviceIdOverride).apply();
    }

    public static String getDeviceId(Context ctx) {
        if (deviceIdCache != null) return deviceIdCache;
        String androidId = "";
        try {
            androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Throwable ignored) {
        }
        if (androidId == null || androidId.trim().isEmpty()) androidId = "unknown";
        try {
            deviceIdCache = NativeConfig.hashDeviceId(androidId.trim());
        } catch (Throwable t) {
            deviceIdCache = "SOLNOLIA-ERROR-00000";
        }
        if (deviceIdCache == null || deviceIdCache.isEmpty()) deviceIdCache = "SOLNOLIA-ERROR-00000";
        return deviceIdCache;
    }

    /** The key in memory: the last saved one, or what the login dialog prefilled. */
    public static String cachedKey;

    public static String loadSavedKey(Context ctx) {
        return getDeviceIdOverride(ctx);
    }

    public static String readSavedKey(Context ctx) {
        return loadSavedKey(ctx);
    }

    public static String loadBackupKey(Context ctx) {
        return getDeviceKey(ctx);
    }

    public static void saveKey(Context ctx, String key) {
        setDeviceIdOverride(ctx, key);
        cachedKey = deviceIdOverride;
    }

    public static String getDeviceKey(Context ctx) {
        return getDeviceId(ctx);
    }

    public static boolean isValidKeyFormat(String key) {
        return isValidDeviceId(key);
    }

    public static boolean isValidKey(String key) {
        return isValidDeviceId(key);
    }

    public static boolean isNotBlank(String s) {
        return s != null && !s.trim().isEmpty();
    }
}
