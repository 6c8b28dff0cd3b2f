/*
 * Stand-in for the app's server (the real one can't be had here). HTTPS on this machine only, with a
 * self-signed certificate for "localhost" made at every start by the JDK's keytool.
 *
 *   GET  /catalog.json        -> DATA_DIR/catalog.json (read by FileUtils.loadItems)
 *   GET  /files/<path>        -> DATA_DIR/files/<path>, 404 when missing; no way out of DATA_DIR/files
 *                                (bundles: /files/glue/<ff|ffmax>/<key>/<version>.zip, BundleUrls.buildUrl);
 *                                DATA_DIR/files/<path>.redirect answers 302 to the URL it holds
 *   POST /api/license/check   -> always refuses: {"ok":false,"message":"..."} (read by KeyManager)
 *
 * Alone:    java stubs/server/java/stubs/server/StubServer.java DATA_DIR [PORT]   (default port 8443)
 * In tests: StubServer s = StubServer.start(dir, 0); StubServer.trustInThisJvm(s);
 *           System.setProperty("skinff.server", s.baseUrl()); ... s.stop();
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class StubServer {
    /** The licence endpoint's only answer. */
    public static final String REFUSAL = "Máy chủ từ chối key: key không hợp lệ hoặc đã hết hạn.";

    /**
     * Where the certificates of every stand-in this JVM was told to trust are kept: a system
     * property, because test runners may load this class more than once (one copy per class
     * loader) while HttpsURLConnection's defaults are one per JVM.
     */
    private static final String TRUSTED = "stubs.server.trusted";

    private final HttpsServer server;
    private final ExecutorService executor;
    private final File dataDir;
    private final X509Certificate certificate;

    private StubServer(HttpsServer server, ExecutorService executor, File dataDir, X509Certificate certificate) {
        this.server = server;
        this.executor = executor;
        this.dataDir = dataDir;
        this.certificate = certificate;
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: java stubs/server/java/stubs/server/StubServer.java DATA_DIR [PORT]");
            System.exit(2);
        }
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8443;
        StubServer s = start(new File(args[0]), port);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println(s.baseUrl());
        System.out.flush();
    }

    public static StubServer start(File dataDir, int port) throws Exception {
        char[] password = Long.toHexString(new SecureRandom().nextLong()).toCharArray();
        KeyStore keys = makeKeyStore(password);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("localhost"), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        StubServer s = new StubServer(server, executor, dataDir.getAbsoluteFile(),
                (X509Certificate) keys.getCertificate("stub"));
        server.createContext("/", s::handle);
        server.start();
        return s;
    }

    public String baseUrl() {
        return "https://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        try {
            executor.awaitTermination(2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Makes this JVM's HttpsURLConnection trust the stand-in's certificate (besides every earlier
     * stand-in's) and accept the host name localhost for it.
     */
    public static void trustInThisJvm(StubServer s) {
        Properties props = System.getProperties();
        synchronized (props) {
            trust(s, props);
        }
    }

    private static void trust(StubServer s, Properties props) {
        try {
            KeyStore trusted = (KeyStore) props.get(TRUSTED);
            if (trusted == null) {
                trusted = KeyStore.getInstance(KeyStore.getDefaultType());
                trusted.load(null, null);
                props.put(TRUSTED, trusted);
            }
            trusted.setCertificateEntry("stub" + trusted.size(), s.certificate);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trusted);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(null, tmf.getTrustManagers(), null);
            HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
            HostnameVerifier previous = HttpsURLConnection.getDefaultHostnameVerifier();
            HttpsURLConnection.setDefaultHostnameVerifier((host, session) ->
                    "localhost".equalsIgnoreCase(host) || previous.verify(host, session));
        } catch (Exception e) {
            throw new IllegalStateException("cannot trust the stand-in's certificate", e);
        }
    }

    /** A fresh key pair and self-signed certificate for localhost, made by the JDK's keytool. */
    private static KeyStore makeKeyStore(char[] password) throws Exception {
        File dir = Files.createTempDirectory("stubserver").toFile();
        File store = new File(dir, "stub.p12");
        try {
            String keytool = new File(new File(System.getProperty("java.home"), "bin"), "keytool").getPath();
            String pass = new String(password);
            Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "stub", "-keyalg", "EC",
                    "-groupname", "secp256r1", "-sigalg", "SHA256withECDSA", "-validity", "2",
                    "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1",
                    "-storetype", "PKCS12", "-keystore", store.getPath(),
                    "-storepass", pass, "-keypass", pass)
                    .redirectErrorStream(true).start();
            byte[] log = p.getInputStream().readAllBytes();
            if (!p.waitFor(60, TimeUnit.SECONDS) || p.exitValue() != 0) {
                p.destroyForcibly();
                throw new IOException("keytool failed: " + new String(log, StandardCharsets.UTF_8));
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keys.load(in, password);
            }
            return keys;
        } finally {
            store.delete();
            dir.delete();
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            if (path.equals("/api/license/check")) {
                if (!method.equals("POST")) {
                    send(ex, 405, "text/plain; charset=utf-8", new byte[0]);
                    return;
                }
                ex.getRequestBody().readNBytes(1 << 20);
                String body = "{\"ok\":false,\"message\":\"" + REFUSAL + "\"}";
                send(ex, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (!method.equals("GET")) {
                send(ex, 405, "text/plain; charset=utf-8", new byte[0]);
                return;
            }
            File file = null;
            if (path.equals("/catalog.json")) {
                file = new File(dataDir, "catalog.json");
            } else if (path.startsWith("/files/")) {
                file = safeFile(new File(dataDir, "files"), path.substring("/files/".length()));
            }
            File redirect = file == null ? null : new File(file.getPath() + ".redirect");
            if (redirect != null && redirect.isFile()) {
                ex.getResponseHeaders().set("Location", new String(Files.readAllBytes(redirect.toPath()), StandardCharsets.UTF_8).trim());
                send(ex, 302, "text/plain; charset=utf-8", new byte[0]);
                return;
            }
            if (file == null || !file.isFile()) {
                send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(ex, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
        } finally {
            ex.close();
        }
    }

    /** root/<rawPath> when every decoded segment is a plain name; null otherwise. */
    private static File safeFile(File root, String rawPath) {
        String decoded;
        try {
            decoded = new URI("/" + rawPath).getPath().substring(1);
        } catch (Exception e) {
            return null;
        }
        if (decoded.isEmpty() || decoded.indexOf('\\') >= 0 || decoded.indexOf('\0') >= 0 || decoded.indexOf(':') >= 0) {
            return null;
        }
        File f = root;
        for (String seg : decoded.split("/", -1)) {
            if (seg.isEmpty() || seg.equals(".") || seg.equals("..")) {
                return null;
            }
            f = new File(f, seg);
        }
        try {
            String base = root.getCanonicalPath() + File.separator;
            return f.getCanonicalPath().startsWith(base) ? f : null;
        } catch (IOException e) {
            return null;
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
