/*
 * Stand-in for the Shizuku service (the privileged helper app "moe.shizuku.privileged.api" that runs
 * shell commands for other apps on a device; it can't be had here). The app keeps using the real
 * client library (rikka.shizuku.Shizuku); this file plays the other side of it:
 *
 * - install(ctx) registers the Shizuku package in Robolectric's PackageManager and hands the
 *   service binder (an IShizukuService.Stub) to Shizuku.onBinderReceived, as the Shizuku provider
 *   does on a device. The library then attaches and learns whether the permission is granted.
 * - newProcess runs each command line. Handlers (addHandler) are asked first, in order;
 *   `am force-stop <package>` is taken here (the shell user may stop any app; nothing to stop
 *   here); every other command runs for real with sh on this machine, so files the app writes land
 *   on disk. The device's shared storage paths /sdcard and /storage/emulated/0 are the folder
 *   Environment.getExternalStorageDirectory() gives under Robolectric (the same folder on a device).
 * - The process streams are named pipes (mkfifo), because Robolectric's ParcelFileDescriptor pipes
 *   are plain files: a reader would see an early end of file.
 * - failCommandsStartingWith(prefix): those command lines exit 1 with an error message.
 * - uninstall() tells the library the binder died and forgets the state, for the next test.
 */
package stubs.shizuku;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import moe.shizuku.server.IRemoteProcess;
import moe.shizuku.server.IShizukuApplication;
import moe.shizuku.server.IShizukuService;
import moe.shizuku.server.IShizukuServiceConnection;
import rikka.shizuku.Shizuku;

import static org.robolectric.Shadows.shadowOf;

public final class ShizukuStandIn {
    public static final String PACKAGE = "moe.shizuku.privileged.api";
    /** Shizuku runs commands as the shell user. */
    public static final int SHELL_UID = 2000;

    public interface CommandHandler {
        /** The result of the command line, or null when it is not this handler's. */
        Result run(String commandLine);
    }

    public static final class Result {
        public final int exitCode;
        public final String stdout;
        public final String stderr;

        public Result(int exitCode, String stdout, String stderr) {
            this.exitCode = exitCode;
            this.stdout = stdout == null ? "" : stdout;
            this.stderr = stderr == null ? "" : stderr;
        }
    }

    private static ShizukuStandIn current;

    private final Service service = new Service();
    private final List<CommandHandler> handlers = new CopyOnWriteArrayList<>();
    private final List<String> commands = Collections.synchronizedList(new ArrayList<>());
    private final List<String> failingPrefixes = new CopyOnWriteArrayList<>();
    private final String storagePath;
    private final String packageName;
    private volatile boolean granted = true;
    private volatile IShizukuApplication application;

    private ShizukuStandIn(Context ctx) {
        storagePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        packageName = ctx.getPackageName();
    }

    public static synchronized ShizukuStandIn install(Context ctx) {
        uninstall();
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        shadowOf(ctx.getPackageManager()).installPackage(info);
        current = new ShizukuStandIn(ctx);
        Shizuku.onBinderReceived(current.service, current.packageName);
        return current;
    }

    public static synchronized void uninstall() {
        ShizukuStandIn old = current;
        current = null;
        if (old == null) {
            return;
        }
        // The library keeps the permission it was last told; tell it "not granted" before the
        // binder goes, so the next service starts from what it says itself.
        old.granted = false;
        old.bind();
        Shizuku.onBinderReceived(null, old.packageName);
    }

    public void setPermissionGranted(boolean granted) {
        this.granted = granted;
        bind();
    }

    public void addHandler(CommandHandler handler) {
        handlers.add(handler);
    }

    public List<String> commands() {
        synchronized (commands) {
            return new ArrayList<>(commands);
        }
    }

    public void failCommandsStartingWith(String prefix) {
        failingPrefixes.add(prefix);
    }

    private void bind() {
        IShizukuApplication app = application;
        if (app == null) {
            return;
        }
        Bundle reply = new Bundle();
        reply.putInt("shizuku:attach-reply-uid", SHELL_UID);
        // Version 13, patch 5 is fixed here, while a running Shizuku service reports the version
        // it actually is.
        reply.putInt("shizuku:attach-reply-version", 13);
        reply.putInt("shizuku:attach-reply-patch-version", 5);
        reply.putString("shizuku:attach-reply-secontext", "u:r:shell:s0");
        reply.putBoolean("shizuku:attach-reply-permission-granted", granted);
        reply.putBoolean("shizuku:attach-reply-should-show-request-permission-rationale", false);
        try {
            app.bindApplication(reply);
        } catch (RemoteException ignored) {
        }
    }

    /** The command line the way the shell on the device would see the shared storage. */
    private String onThisMachine(String line) {
        return line.replace("/storage/emulated/0/", storagePath + "/").replace("/sdcard/", storagePath + "/")
                .replaceAll("/(sdcard|storage/emulated/0)(?=$|[\\s'\"])", java.util.regex.Matcher.quoteReplacement(storagePath));
    }

    private Result answer(String line) {
        for (String prefix : failingPrefixes) {
            if (line.startsWith(prefix)) {
                String tool = line.trim().split("\\s+")[0];
                return new Result(1, "", tool + ": failed (made to fail by the test)\n");
            }
        }
        for (CommandHandler handler : handlers) {
            Result result = handler.run(line);
            if (result != null) {
                return result;
            }
        }
        String[] words = line.trim().split("\\s+");
        // `am force-stop` with exactly one argument exits 0 without stopping anything; any other
        // am command runs on this machine.
        if (words.length == 3 && words[0].equals("am") && words[1].equals("force-stop")) {
            return new Result(0, "", "");
        }
        return null;
    }

    private IRemoteProcess start(String[] argv, String[] env, String dir) throws RemoteException {
        if (!granted) {
            throw new SecurityException("Permission Denial: uid does not have permission (Shizuku stand-in)");
        }
        boolean shell = argv.length == 3 && (argv[0].equals("sh") || argv[0].endsWith("/sh")) && argv[1].equals("-c");
        // Only an sh -c line gets its /sdcard and /storage/emulated/0 paths moved to this
        // machine's folder; a command given as separate arguments runs here with its paths
        // unchanged, where on a device they would name shared storage.
        String line = shell ? argv[2] : String.join(" ", argv);
        commands.add(line);
        try {
            RemoteProcess process = new RemoteProcess();
            Result result = answer(line);
            if (result != null) {
                process.finish(result);
            } else {
                String[] run = argv.clone();
                if (shell) {
                    run[2] = onThisMachine(line);
                }
                ProcessBuilder builder = new ProcessBuilder(run);
                if (env != null) {
                    builder.environment().clear();
                    for (String pair : env) {
                        int eq = pair.indexOf('=');
                        if (eq > 0) {
                            builder.environment().put(pair.substring(0, eq), pair.substring(eq + 1));
                        }
                    }
                }
                if (dir != null) {
                    builder.directory(new File(dir));
                }
                process.run(builder.start());
            }
            return process;
        } catch (IOException e) {
            throw new IllegalStateException("Shizuku stand-in: " + e.getMessage(), e);
        }
    }

    private final class Service extends IShizukuService.Stub {
        @Override
        public int getVersion() {
            return 13;
        }

        @Override
        public int getUid() {
            return SHELL_UID;
        }

        @Override
        public int checkPermission(String permission) {
            // Every permission name counts as granted (0); the Shizuku service answers with what
            // its own user really holds.
            return 0;
        }

        @Override
        public IRemoteProcess newProcess(String[] cmd, String[] env, String dir) throws RemoteException {
            return start(cmd, env, dir);
        }

        @Override
        public String getSELinuxContext() {
            return "u:r:shell:s0";
        }

        @Override
        public String getSystemProperty(String name, String defaultValue) {
            // The name is ignored and the default always comes back; the Shizuku service reads the
            // device's system property.
            return defaultValue;
        }

        /**
         * Does nothing; the Shizuku service sets the property on the device.
         */
        @Override
        public void setSystemProperty(String name, String value) {
        }

        @Override
        public int addUserService(IShizukuServiceConnection conn, Bundle args) {
            // No user service is started or connected; -1 comes back at once.
            return -1;
        }

        @Override
        public int removeUserService(IShizukuServiceConnection conn, Bundle args) {
            return -1;
        }

        /** The user's answer in Shizuku's dialog is the permission state the test set. */
        @Override
        public void requestPermission(int requestCode) throws RemoteException {
            IShizukuApplication app = application;
            if (app != null) {
                Bundle reply = new Bundle();
                reply.putBoolean("shizuku:request-permission-reply-allowed", granted);
                app.dispatchRequestPermissionResult(requestCode, reply);
            }
        }

        @Override
        public boolean checkSelfPermission() {
            return granted;
        }

        @Override
        public boolean shouldShowRequestPermissionRationale() {
            return false;
        }

        @Override
        public void attachApplication(IShizukuApplication app, Bundle args) {
            application = app;
            bind();
        }

        @Override
        public void exit() {
        }

        @Override
        public void attachUserService(IBinder binder, Bundle options) {
        }

        @Override
        public void dispatchPackageChanged(android.content.Intent intent) {
        }

        @Override
        public boolean isHidden(int uid) {
            return false;
        }

        @Override
        public void dispatchPermissionConfirmationResult(int requestUid, int requestPid, int requestCode, Bundle data) {
        }

        @Override
        public int getFlagsForUid(int uid, int mask) {
            // Always 0, since flags passed to updateFlagsForUid are dropped; the Shizuku service
            // keeps them per uid.
            return 0;
        }

        @Override
        public void updateFlagsForUid(int uid, int mask, int value) {
        }
    }

    /** Output of the command, kept in memory until the app's end of the pipe reads it. */
    private static final class Output {
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        private boolean done;

        synchronized void append(byte[] data, int length) {
            bytes.write(data, 0, length);
            notifyAll();
        }

        synchronized void close() {
            done = true;
            notifyAll();
        }

        /** Bytes from offset on; blocks until there are some; null at the end. */
        synchronized byte[] from(int offset) throws InterruptedException {
            while (bytes.size() <= offset && !done) {
                wait();
            }
            if (bytes.size() <= offset) {
                return null;
            }
            byte[] all = bytes.toByteArray();
            return Arrays.copyOfRange(all, offset, all.length);
        }
    }

    private static final class RemoteProcess extends IRemoteProcess.Stub {
        private final File dir;
        private final File stdinPipe;
        private final File stdoutPipe;
        private final File stderrPipe;
        private final Output stdout = new Output();
        private final Output stderr = new Output();
        private final CountDownLatch ended = new CountDownLatch(1);
        private final List<Thread> writers = new ArrayList<>();
        private volatile Process process;
        private volatile int exitCode;
        private volatile boolean stdinTaken;

        RemoteProcess() throws IOException {
            dir = Files.createTempDirectory("shizuku-standin").toFile();
            stdinPipe = new File(dir, "stdin");
            stdoutPipe = new File(dir, "stdout");
            stderrPipe = new File(dir, "stderr");
            try {
                Process mk = new ProcessBuilder("mkfifo", stdinPipe.getPath(), stdoutPipe.getPath(), stderrPipe.getPath())
                        .redirectErrorStream(true).start();
                if (!mk.waitFor(10, TimeUnit.SECONDS) || mk.exitValue() != 0) {
                    throw new IOException("mkfifo failed in " + dir);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IOException(e);
            }
            writers.add(pipeWriter(stdout, stdoutPipe));
            writers.add(pipeWriter(stderr, stderrPipe));
        }

        /** Opens the pipe for writing (waits for the app's reader) and copies the output in. */
        private Thread pipeWriter(Output output, File pipe) {
            Thread thread = new Thread(() -> {
                try (OutputStream out = new FileOutputStream(pipe)) {
                    int offset = 0;
                    byte[] chunk;
                    while ((chunk = output.from(offset)) != null) {
                        out.write(chunk);
                        out.flush();
                        offset += chunk.length;
                    }
                } catch (IOException | InterruptedException ignored) {
                }
            }, "shizuku-standin-out");
            thread.setDaemon(true);
            thread.start();
            return thread;
        }

        private static Thread drain(InputStream in, Output output) {
            Thread thread = new Thread(() -> {
                byte[] buffer = new byte[1 << 16];
                int n;
                try (InputStream source = in) {
                    while ((n = source.read(buffer)) > 0) {
                        output.append(buffer, n);
                    }
                } catch (IOException ignored) {
                }
                output.close();
            }, "shizuku-standin-drain");
            thread.setDaemon(true);
            thread.start();
            return thread;
        }

        void finish(Result result) {
            byte[] out = result.stdout.getBytes(StandardCharsets.UTF_8);
            byte[] err = result.stderr.getBytes(StandardCharsets.UTF_8);
            stdout.append(out, out.length);
            stdout.close();
            stderr.append(err, err.length);
            stderr.close();
            exitCode = result.exitCode;
            ended.countDown();
        }

        void run(Process started) {
            process = started;
            Thread out = drain(started.getInputStream(), stdout);
            Thread err = drain(started.getErrorStream(), stderr);
            Thread waiter = new Thread(() -> {
                try {
                    exitCode = started.waitFor();
                    out.join();
                    err.join();
                } catch (InterruptedException ignored) {
                }
                ended.countDown();
            }, "shizuku-standin-wait");
            waiter.setDaemon(true);
            waiter.start();
        }

        @Override
        public ParcelFileDescriptor getOutputStream() throws RemoteException {
            // A command answered by a handler or by a failing prefix has no process, so the app
            // gets null instead of a stdin stream, while the Shizuku service gives one for every
            // process it starts.
            if (process == null || stdinTaken) {
                return null;
            }
            stdinTaken = true;
            CountDownLatch opened = new CountDownLatch(1);
            Process target = process;
            Thread feeder = new Thread(() -> {
                try (OutputStream toProcess = target.getOutputStream()) {
                    try (InputStream in = new FileInputStream(stdinPipe)) {
                        opened.countDown();
                        byte[] buffer = new byte[1 << 16];
                        int n;
                        while ((n = in.read(buffer)) > 0) {
                            toProcess.write(buffer, 0, n);
                        }
                    }
                } catch (IOException ignored) {
                }
                opened.countDown();
            }, "shizuku-standin-stdin");
            feeder.setDaemon(true);
            feeder.start();
            try {
                // Read-write on a named pipe never blocks; the feeder's read end then opens.
                ParcelFileDescriptor fd = ParcelFileDescriptor.open(stdinPipe, ParcelFileDescriptor.MODE_WRITE_ONLY);
                opened.await(10, TimeUnit.SECONDS);
                return fd;
            } catch (IOException | InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public ParcelFileDescriptor getInputStream() {
            return openRead(stdoutPipe);
        }

        @Override
        public ParcelFileDescriptor getErrorStream() {
            return openRead(stderrPipe);
        }

        private static ParcelFileDescriptor openRead(File pipe) {
            try {
                return ParcelFileDescriptor.open(pipe, ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public int waitFor() {
            try {
                ended.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return exitCode;
        }

        @Override
        public boolean waitForTimeout(long timeout, String unit) {
            try {
                return ended.await(timeout, TimeUnit.valueOf(unit));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }

        @Override
        public int exitValue() {
            if (ended.getCount() > 0) {
                throw new IllegalThreadStateException("process hasn't exited");
            }
            return exitCode;
        }

        @Override
        public boolean alive() {
            return ended.getCount() > 0;
        }

        @Override
        public void destroy() {
            Process running = process;
            if (running != null) {
                running.destroyForcibly();
            }
            stdout.close();
            stderr.close();
            // A writer still waiting for a reader the app never opened: open it here and let go.
            File[] pipes = {stdoutPipe, stderrPipe};
            for (int i = 0; i < pipes.length; i++) {
                File pipe = pipes[i];
                if (!writers.get(i).isAlive()) {
                    pipe.delete();
                    continue;
                }
                Thread release = new Thread(() -> {
                    try (InputStream in = new FileInputStream(pipe)) {
                        byte[] buffer = new byte[1 << 16];
                        while (in.read(buffer) > 0) {
                        }
                    } catch (IOException ignored) {
                    }
                    pipe.delete();
                    dir.delete();
                }, "shizuku-standin-release");
                release.setDaemon(true);
                release.start();
            }
            if (running != null && !stdinTaken) {
                try {
                    running.getOutputStream().close();
                } catch (IOException ignored) {
                }
            }
            stdinPipe.delete();
            dir.delete();
        }
    }
}
