/*
 * Runs shell commands through the Shizuku binder and builds the performance tools' state checks on
 * top of them. Every command goes through exec, which first calls requireShizuku, starts `sh -c`
 * remotely, feeds stdin, drains stdout and stderr, and waits at most 120 seconds. runShell turns a
 * non-zero exit into an exception, and readSetting, writeSetting and the shell file helpers build
 * on it. readGameConfigs parses the game_overlay value through findModeSegment and configValue
 * into a ProbeResult, while readGameState is the refresh-rate path. translateError and
 * toUserMessage turn failures into the text the user sees.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import moe.shizuku.server.IRemoteProcess;
import moe.shizuku.server.IShizukuService;
import rikka.shizuku.Shizuku;

/**
 * Runs shell commands as Shizuku's shell user and reads the device state the performance tools
 * change: the Game Manager settings of a game (Android 12+), the refresh-rate settings used
 * where there is no Game Manager, and the system animation scales.
 */
public final class ToolsHelper {
    /**
     * One worker, so performance jobs and state checks never overlap. A daemon thread, so it never
     * keeps the process alive by itself.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "skinff-performance");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * User messages thrown by requireShizuku; translateError reuses the last two for errors coming
     * from the Shizuku library.
     */
    public static final String MSG_OLD_ANDROID = "Cần Android 11 trở lên. Thiết bị của bạn không hỗ trợ.";
    public static final String MSG_NOT_RUNNING = "Shizuku chưa chạy. Mở Shizuku, khởi động dịch vụ rồi thử lại";
    public static final String MSG_NO_PERMISSION = "Chưa cấp quyền Shizuku cho SkinFF";

    /** Global settings of the system boost, all set to SYSTEM_VALUE. */
    public static final String[] SYSTEM_SETTINGS = {"window_animation_scale", "transition_animation_scale", "animator_duration_scale"};
    /**
     * Read-backs are compared through isNumericallyEqual, so a stored "0.50" still counts as this
     * value.
     */
    public static final String SYSTEM_VALUE = "0.5";
    /** Frame rates the Game Manager accepts. */
    public static final int[] SUPPORTED_FPS = {30, 40, 45, 60, 90, 120};

    /**
     * Package of the chosen game variant; it becomes the device_config key in readGameConfigs.
     */
    public static String gamePackage(boolean isMax) {
        return isMax ? "com.dts.freefiremax" : "com.dts.freefireth";
    }

    /**
     * Checks run in a fixed order: API level 30, then a live binder, then the permission. The user
     * therefore sees the first missing precondition. exec calls this before every command.
     */
    public static void requireShizuku() throws Exception {
        if (Build.VERSION.SDK_INT < 30) {
            throw new Exception(MSG_OLD_ANDROID);
        }
        if (!Shizuku.pingBinder()) {
            throw new Exception(MSG_NOT_RUNNING);
        }
        if (!AppUtils.hasShizukuPermission()) {
            throw new Exception(MSG_NO_PERMISSION);
        }
    }

    /** The text in single quotes for sh. */
    public static String quote(String text) {
        // Each single quote closes the quote, adds an escaped quote and reopens it, so it's
        // becomes 'it'\''s', which sh reads back as it's. Null text throws a NullPointerException.
        return "'" + text.replace("'", "'\\''") + "'";
    }

    /**
     * Runs `sh -c command` through Shizuku. input (may be null) is written to its stdin, stdout
     * goes to output (may be null) and stderr is appended to errors. Returns the exit code.
     */
    public static int exec(String command, InputStream input, OutputStream output, StringBuilder errors) throws Exception {
        // Fails with one of the user messages before any binder call when the Android version, the
        // service or the permission is missing.
        requireShizuku();
        IRemoteProcess process;
        try {
            // A null service is reported the same way as a null process.
            IShizukuService service = IShizukuService.Stub.asInterface(Shizuku.getBinder());
            process = service == null ? null : service.newProcess(new String[]{"sh", "-c", command}, null, null);
        } catch (RemoteException | RuntimeException e) {
            throw new Exception("Shizuku không chạy được lệnh: " + messageOf(e));
        }
        if (process == null) {
            throw new Exception("Shizuku không chạy được lệnh");
        }
        try {
            // stderr is drained on its own thread. A command that fills the stderr pipe therefore
            // cannot block while this thread is still writing stdin or reading stdout.
            final ByteArrayOutputStream errorBytes = new ByteArrayOutputStream();
            final ParcelFileDescriptor errorFd = process.getErrorStream();
            Thread errorReader = new Thread(new Runnable() {
                @Override
                public void run() {
                    // A process without an error stream leaves errorBytes empty, so nothing is
                    // appended to errors.
                    if (errorFd == null) {
                        return;
                    }
                    try (InputStream in = new ParcelFileDescriptor.AutoCloseInputStream(errorFd)) {
                        copy(in, errorBytes);
                    } catch (IOException ignored) {
                    }
                }
            }, "skinff-shell-stderr");
            errorReader.start();
            // Held back instead of thrown: a command such as a failed mkdir may exit before
            // reading all of stdin, and its own exit code is the better report.
            IOException writeFailure = null;
            ParcelFileDescriptor stdinFd = process.getOutputStream();
            if (stdinFd != null) {
                // Closing stdin here, also when input is null, sends end-of-file, so commands such
                // as cat > path can finish.
                try (OutputStream stdin = new ParcelFileDescriptor.AutoCloseOutputStream(stdinFd)) {
                    if (input != null) {
                        copy(input, stdin);
                    }
                } catch (IOException e) {
                    // The command may have ended before reading everything; its exit code tells.
                    writeFailure = e;
                }
            }
            ParcelFileDescriptor stdoutFd = process.getInputStream();
            if (stdoutFd != null) {
                try (InputStream stdout = new ParcelFileDescriptor.AutoCloseInputStream(stdoutFd)) {
                    // stdout is always drained, into a throwaway buffer when the caller wants
                    // none, so the command never stalls on a full pipe. An IOException here
                    // propagates after finally destroys the process.
                    copy(stdout, output != null ? output : new ByteArrayOutputStream());
                }
            }
            // The wait starts only once stdout has closed. On timeout the exit code is never read,
            // and finally still destroys the process.
            if (!process.waitForTimeout(120L, "SECONDS")) {
                throw new Exception("Lệnh chạy quá lâu, đã dừng");
            }
            // The stderr reader gets at most 2 seconds more. Text it has not copied by then is
            // missing from errors.
            errorReader.join(2000L);
            int code = process.exitValue();
            if (errors != null) {
                // Decoded as UTF-8 and trimmed, so whitespace-only stderr appends nothing.
                errors.append(errorBytes.toString("UTF-8").trim());
            }
            // A write failure matters only when the command reports success. A non-zero code is
            // returned as usual and judged by the caller.
            if (code == 0 && writeFailure != null) {
                throw new Exception("Không gửi được dữ liệu qua Shizuku: " + messageOf(writeFailure));
            }
            return code;
        } catch (RemoteException e) {
            throw new Exception("Mất kết nối Shizuku: " + messageOf(e));
        } finally {
            try {
                // Runs after a normal exit, a timeout or a failure alike. Errors from destroy are
                // ignored because the result is already decided.
                process.destroy();
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Runs the command and returns its trimmed stdout. A non-zero exit code, such as 127 when the
     * binary is missing, throws with the command's own error text.
     */
    public static String runShell(String command) throws Exception {
        // All of stdout is held in memory, so this suits commands with short output.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StringBuilder errors = new StringBuilder();
        int code = exec(command, null, out, errors);
        String text = out.toString("UTF-8").trim();
        if (code != 0) {
            // The error text prefers stderr, then stdout, then the command itself. For example,
            // exit 1 with empty stderr and stdout "x" gives a message carrying 1 and x.
            String detail = errors.length() > 0 ? errors.toString() : text;
            throw new Exception("Lệnh thất bại (" + code + "): " + (detail.isEmpty() ? command : detail));
        }
        return text;
    }

    public static String readSetting(String namespace, String key) throws Exception {
        // namespace and key go into the command unquoted, so they must be plain names without
        // spaces.
        return runShell("settings get " + namespace + " " + key);
    }

    /** The value "null" (or empty) deletes the setting. */
    public static void writeSetting(String namespace, String key, String value) throws Exception {
        // Null, empty and the literal text null all delete. That text is what settings get prints
        // for an unset key, so a value read by readSetting can be written back to restore the
        // original state.
        if (value == null || value.isEmpty() || "null".equals(value)) {
            runShell("settings delete " + namespace + " " + key);
        } else {
            // Only the value is quoted, so spaces or quotes in it reach settings unchanged.
            runShell("settings put " + namespace + " " + key + " " + quote(value));
        }
    }

    /** True when the device lists the game service (Game Manager). */
    public static boolean hasGameService() throws Exception {
        // Each line of the service list is trimmed and must equal game exactly, so longer names
        // that contain game do not count.
        for (String line : runShell("cmd -l").split("\\n")) {
            if ("game".equals(line.trim())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the Game Manager settings of the game (device_config game_overlay). Without the Game
     * Manager the result is unsupported; when the settings cannot be read it is unreadable.
     */
    public static ProbeResult readGameConfigs(boolean isMax) throws Exception {
        // The service list is queried only on API 31 and above. Below that no shell call is made
        // and the result is unsupported.
        boolean supported = Build.VERSION.SDK_INT >= 31 && hasGameService();
        if (!supported) {
            // Every flag is false and every text empty.
            return new ProbeResult(false, false, false, "", "", "");
        }
        String overlay;
        try {
            // A non-zero exit becomes the unreadable result instead of an exception.
            overlay = runShell("device_config get game_overlay " + gamePackage(isMax));
        } catch (Exception e) {
            return new ProbeResult(true, false, false, "", "", "");
        }
        // Only the mode 2 (performance) segment decides the result. For example,
        // "mode=2,fps=90,downscaleFactor=0.7:mode=3" yields mode 2, fps 90 and downscale 0.7.
        String segment = findModeSegment(overlay, "2");
        if (segment == null) {
            // Readable, but no mode 2 segment: not applied, with empty values.
            return new ProbeResult(true, true, false, "", "", "");
        }
        return new ProbeResult(true, true, true, configValue(segment, "mode"), configValue(segment, "fps"), configValue(segment, "downscaleFactor"));
    }

    /** The segment of a game_overlay value ("mode=2,fps=90:mode=3,...") for this mode, or null. */
    public static String findModeSegment(String overlay, String mode) {
        // device_config get prints null for a key that is not set, so that text counts as no
        // overlay, just like null or empty.
        if (overlay == null || overlay.isEmpty() || "null".equals(overlay)) {
            return null;
        }
        // The first segment whose mode matches wins; later segments with the same mode are
        // ignored.
        for (String segment : overlay.split(":")) {
            if (mode.equals(configValue(segment, "mode"))) {
                return segment;
            }
        }
        return null;
    }

    /**
     * Returns the trimmed value of the first pair whose trimmed key matches, or "" when none does.
     * Pairs without = or with an empty key are skipped (eq > 0). For "mode=2, fps = 90" and key
     * fps the result is 90, and a value may itself contain = because only the first = splits.
     */
    public static String configValue(String segment, String key) {
        for (String pair : segment.split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && key.equals(pair.substring(0, eq).trim())) {
                return pair.substring(eq + 1).trim();
            }
        }
        return "";
    }

    /**
     * The compatibility path (no Game Manager): the game counts as optimized while the display is
     * held at its highest refresh rate (fps).
     */
    public static ProbeResult readGameState(int fps, boolean isMax) throws Exception {
        // Both bounds must equal fps. A display holding only the peak rate does not count as
        // applied.
        String min = readSetting("system", "min_refresh_rate");
        String peak = readSetting("system", "peak_refresh_rate");
        boolean applied = isNumericallyEqual(min, String.valueOf(fps)) && isNumericallyEqual(peak, String.valueOf(fps));
        // The peak rate becomes the fps text, and the mode text is performance only when applied.
        return new ProbeResult(false, true, applied, applied ? "performance" : "", peak, "");
    }

    /** Game mode numbers and names give the same name: "2" and "performance" are "performance". */
    public static String resolveModeName(String mode) {
        // Null becomes "". Any other value not in the table comes back trimmed and lower-cased, so
        // " Performance " gives performance and "7" stays 7.
        String value = mode == null ? "" : mode.trim().toLowerCase(Locale.ROOT);
        switch (value) {
            case "0":
                return "unsupported";
            case "1":
                return "standard";
            case "2":
                return "performance";
            case "3":
                return "battery";
            case "4":
                return "custom";
            default:
                return value;
        }
    }

    public static boolean isNumericallyEqual(String a, String b) {
        try {
            // The 0.001 tolerance absorbs formatting such as 60 against 60.0. Null or unparsable
            // text, such as null from settings get, gives false instead of throwing.
            return Math.abs(Double.parseDouble(a.trim()) - Double.parseDouble(b.trim())) < 0.001;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** The highest Game Manager frame rate not above slot; 30 at least. */
    public static int floorSupportedFps(int slot) {
        // Starting from the lowest rate makes any slot below 30 yield 30. The loop keeps the last
        // rate not above slot, so slot 100 gives 90 and slot 10 gives 30.
        int best = SUPPORTED_FPS[0];
        for (int fps : SUPPORTED_FPS) {
            if (fps <= slot) {
                best = fps;
            }
        }
        return best;
    }

    public static boolean isSensitivityApplied(Context context, boolean isMax, ProbeResult probe) {
        // True only when the probe is applied and its downscale text equals the stored sensitivity
        // after PerformanceTuner.formatFactor.
        return probe.applied && isNumericallyEqual(probe.downscale, PerformanceTuner.formatFactor(PrefsHelper.getSensitivity(context, isMax)));
    }

    public static boolean isSystemSettingsApplied() throws Exception {
        for (String name : SYSTEM_SETTINGS) {
            // Stops at the first scale that differs or cannot be read as a number, so a deleted
            // setting counts as not applied.
            if (!isNumericallyEqual(readSetting("global", name), SYSTEM_VALUE)) {
                return false;
            }
        }
        return true;
    }

    /** Turns errors of the Shizuku library into the app's messages. */
    public static Exception translateError(Exception e) {
        // A SecurityException is taken to mean the permission is missing.
        if (e instanceof SecurityException) {
            return new Exception(MSG_NO_PERMISSION, e);
        }
        // String.valueOf guards against a null message. Only IllegalStateExceptions whose message
        // mentions binder become the not-running message.
        if (e instanceof IllegalStateException && String.valueOf(e.getMessage()).toLowerCase(Locale.ROOT).contains("binder")) {
            return new Exception(MSG_NOT_RUNNING, e);
        }
        if (e instanceof RemoteException) {
            return new Exception("Mất kết nối Shizuku: " + messageOf(e), e);
        }
        // Anything else comes back unchanged, including the app's own messages.
        return e;
    }

    /** The text shown to the user for a failure; the internal markers get readable text. */
    public static String toUserMessage(Exception e) {
        // A null or blank message falls back to a generic text, which names the exception class
        // when there is an exception.
        String message = e == null ? null : e.getMessage();
        if (message == null || message.trim().isEmpty()) {
            return e == null ? "Lỗi không xác định" : "Lỗi không xác định (" + e.getClass().getSimpleName() + ")";
        }
        String lower = message.toLowerCase(Locale.ROOT);
        // Markers are matched case-insensitively anywhere in the message, so a marker wrapped in a
        // longer text still maps.
        if (lower.contains("skinff_sensitivity_unsupported")) {
            return "Thiết bị chưa hỗ trợ tăng nhạy qua Game Manager";
        }
        if (lower.contains("skinff_game_reset_failed")) {
            return "Không khôi phục được cấu hình gốc của game";
        }
        return message;
    }

    public static String messageOf(Throwable e) {
        // Falls back to the simple class name when the throwable has no message.
        return e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage();
    }

    /** True when the file exists on the device, checked as the shell user. */
    public static boolean shellFileExists(String path) throws Exception {
        // Output and errors are discarded; only the exit code of the test counts. A directory and
        // a missing path both give false, and exec still throws when Shizuku is unavailable.
        return exec("[ -f " + quote(path) + " ]", null, null, null) == 0;
    }

    /** Writes source to path as the shell user, creating the folders, and checks the size. */
    public static void shellWriteFile(File source, String path) throws Exception {
        // The text before the last slash, so /sdcard/x/a.bin gives /sdcard/x.
        String parent = path.substring(0, Math.max(0, path.lastIndexOf('/')));
        StringBuilder errors = new StringBuilder();
        int code;
        try (InputStream in = new FileInputStream(source)) {
            // mkdir and cat run in one shell, and && skips the write when mkdir fails. The input
            // stream is closed by the try before the exit code is checked.
            code = exec("mkdir -p " + quote(parent) + " && cat > " + quote(path), in, null, errors);
        }
        if (code != 0) {
            // The stderr text when there is any, otherwise the exit code.
            throw new Exception("Không ghi được " + source.getName() + ": " + (errors.length() > 0 ? errors : "mã " + code));
        }
        // The size is read back with stat and compared to the local length, which catches a write
        // cut short.
        String size = runShell("stat -c %s " + quote(path));
        if (!isNumericallyEqual(size, String.valueOf(source.length()))) {
            throw new Exception("Ghi thiếu dữ liệu " + source.getName());
        }
    }

    /** Copies path, read as the shell user, into dest. */
    public static void shellReadFile(String path, File dest) throws Exception {
        File parent = dest.getParentFile();
        // The local folder is made before any shell call; failing to create it aborts early.
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new Exception("Không tạo được " + parent.getName());
        }
        StringBuilder errors = new StringBuilder();
        int code;
        try (OutputStream out = new FileOutputStream(dest)) {
            // FileOutputStream truncates dest, and the try closes it before the exit code is
            // judged.
            code = exec("cat " + quote(path), null, out, errors);
        }
        if (code != 0) {
            // A failed read leaves no partial copy behind.
            dest.delete();
            throw new Exception("Không đọc được " + dest.getName() + ": " + (errors.length() > 0 ? errors : "mã " + code));
        }
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        // 64 KiB buffer.
        byte[] buffer = new byte[1 << 16];
        int n;
        // Copies until read returns no positive count. The output is flushed but not closed, so
        // the caller keeps ownership of both streams.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        out.flush();
    }
}
