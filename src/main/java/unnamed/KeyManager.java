/*
 * Keeps the licence state in static fields plus one singleton that holds the two links. init loads
 * the cache once. checkKey posts the key and device id, and applyAnswer either calls applyState or
 * clears validity and throws. refreshState and isCheckDue compare that state with the clock.
 * Several methods are plain aliases. Only checking and initialized are guarded by the class lock;
 * the other fields are volatile and written without a lock, so a reader can see one field updated
 * before another.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The licence state of the app. A key counts as valid only after the licence server has accepted
 * it in this process: checkKey sends the saved key and the device id to
 * {server}/api/license/check and applies the answer. The answer's expiry, next-check time, Get Key
 * page, video link and remote config are kept here; the links, config and last error are also
 * cached in SharedPreferences, but validity is never read back from that cache.
 */
public final class KeyManager {
    /**
     * Name of the SharedPreferences file that init reads and saveCache writes.
     */
    public static final String PREFS = "ml_license";
    /**
     * Milliseconds in a day, used by updateDays to round the time left up to whole days.
     */
    public static final long DAY_MS = 86400000L;
    /** Next check when the server names none: 30 minutes after the answer. */
    public static final long DEFAULT_RECHECK_MS = 1800000L;
    /**
     * Used for both the connect and the read of the licence request.
     */
    public static final int TIMEOUT_MS = 15000;

    /**
     * Created eagerly. The constructor is private, so this is the only instance, and it holds
     * keyPageUrl and videoUrl.
     */
    private static final KeyManager INSTANCE = new KeyManager();

    /** Get Key page named by the server; empty until an answer or the cache gives one. */
    public volatile String keyPageUrl = "";
    /** Tutorial video link named by the server. */
    public volatile String videoUrl = "";

    /**
     * True while a key check runs. Taken by MainActivity under the class lock; released by
     * endVerification/finishCheck.
     */
    public static boolean checking;
    /**
     * Expiry of the accepted key, in ms since the epoch, or 0 when none is accepted. isKeyValid
     * compares it with the clock on every call.
     */
    public static volatile long expiresAt;
    /**
     * Time from which isCheckDue can report true. After applyState it is never later than
     * expiresAt.
     */
    public static volatile long nextCheckAt;
    /** A server answer has been received in this process. */
    public static volatile boolean checkedOnline;
    /** Time of the last server answer, in ms; 0 before the first. */
    public static volatile long lastCheckAt;
    /** Whole days left on the key, rounded up; 0 when the key is not valid. */
    public static volatile int daysLeft;
    /**
     * Always set together with daysLeft, to the same value.
     */
    public static volatile int daysRemaining;
    /**
     * Two writers put off automatic rechecks after a failed check: MainActivityTask through
     * verifyDeferred/deferredUntil and KeyCheckRunnable through cooldownActive/cooldownUntil.
     * Both pairs are read together by deferralEnd(), so they act as one deferral.
     */
    public static volatile boolean verifyDeferred;
    public static volatile long deferredUntil;
    public static volatile boolean cooldownActive;
    public static volatile long cooldownUntil;
    /** Message of the last refusal or failure; null when the last check passed. */
    public static volatile String lastError;

    /**
     * Set by applyState and cleared on refusal, reset or expiry. It is not persisted, so every
     * process starts invalid until the server answers.
     */
    private static volatile boolean verified;
    /**
     * currentConfig guards against a null value anyway.
     */
    private static volatile RemoteConfig config = new RemoteConfig();
    private static volatile Context appContext;
    /**
     * Passed to RemoteConfig.fromJson. It stays empty when the package lookup fails.
     */
    private static volatile String appVersion = "";
    /**
     * Read and written only under the class lock in init.
     */
    private static boolean initialized;

    private KeyManager() {
    }

    public static KeyManager getInstance() {
        return INSTANCE;
    }

    /**
     * Keeps the application context and loads the cached links, config and last error once.
     */
    public static void init(Context context) {
        if (context == null) {
            return;
        }
        // The lock covers only the once-only flag and the context. The package and preferences
        // reads run after it, so a second caller can return before they finish.
        synchronized (KeyManager.class) {
            if (initialized) {
                return;
            }
            initialized = true;
            Context app = context.getApplicationContext();
            // Falls back to the given context when getApplicationContext returns null.
            appContext = app != null ? app : context;
        }
        Context ctx = appContext;
        try {
            String version = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
            appVersion = version == null ? "" : version;
        } catch (Throwable ignored) {
            appVersion = "";
        }
        try {
            SharedPreferences prefs = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            INSTANCE.keyPageUrl = prefs.getString("keyPageUrl", "");
            INSTANCE.videoUrl = prefs.getString("videoUrl", "");
            String error = prefs.getString("lastError", "");
            // saveCache stores an empty string for no error, so an empty value reads back as null.
            lastError = error == null || error.isEmpty() ? null : error;
            String cached = prefs.getString("config", "");
            if (cached != null && !cached.isEmpty()) {
                config = RemoteConfig.fromJson(new JSONObject(cached), appVersion);
            }
        } catch (Throwable ignored) {
            // A damaged cache is ignored; the next answer rewrites it.
        }
        // In a new process this yields 0, since verified starts false.
        updateDays();
    }

    public static boolean isKeyValid() {
        // Both conditions are needed: verified alone would stay true past the expiry until
        // refreshState runs.
        return verified && System.currentTimeMillis() < expiresAt;
    }

    public static boolean isValid() {
        return isKeyValid();
    }

    public static boolean isAvailable() {
        return isKeyValid();
    }

    /**
     * Brings the state up to the clock: an expired key stops being valid and the days left are
     * recounted.
     */
    public static void refreshState(Context context) {
        init(context);
        // Only the change from valid to expired sets this message. An already invalid state keeps
        // its own lastError.
        if (verified && System.currentTimeMillis() >= expiresAt) {
            verified = false;
            lastError = "Key đã hết hạn. Bấm Lấy Key để vượt link.";
        }
        updateDays();
    }

    public static void reloadKey(Context context) {
        refreshState(context);
    }

    public static void refresh(Context context) {
        refreshState(context);
    }

    /**
     * A valid key is due for an online recheck once nextCheckAt has passed, unless a failed check
     * has put rechecks off.
     */
    public static boolean isCheckDue() {
        long now = System.currentTimeMillis();
        // Example: with nextCheckAt 1000 and a deferral end of 1500, the result is false at 1200
        // and true from 1500 on, as long as the key is still valid.
        return isKeyValid() && now >= nextCheckAt && now >= deferralEnd();
    }

    public static boolean shouldRecheck() {
        return isCheckDue();
    }

    /** End of the current deferral of automatic rechecks, or 0 when there is none. */
    public static long deferralEnd() {
        // Starts at 0, so with no active flag nothing blocks the check. A pair whose flag is off
        // is ignored even if its time is set.
        long until = 0L;
        if (verifyDeferred) {
            until = Math.max(until, deferredUntil);
        }
        if (cooldownActive) {
            until = Math.max(until, cooldownUntil);
        }
        return until;
    }

    public static RemoteConfig currentConfig() {
        RemoteConfig current = config;
        // Returns a fresh default object instead of null, so callers can read fields without a
        // check.
        return current != null ? current : new RemoteConfig();
    }

    public static RemoteConfig getServerConfig() {
        return currentConfig();
    }

    /**
     * Asks the licence server about the saved key. Returns when the server accepted it; throws
     * LicenseException with the server's message when it refused, or when it could not be asked.
     */
    public static void checkKey(Context context) throws LicenseException {
        init(context);
        // The key goes through savedKey's normalisation. An empty result fails at once, without
        // any network call.
        String key = savedKey(context);
        if (key.isEmpty()) {
            lastError = "Chưa có key. Nhập key hoặc bấm Lấy Key để vượt link.";
            throw new LicenseException(lastError);
        }
        String deviceId = StorageInstaller.getDeviceId(context);
        // postCheck throws for network failures and unreadable answers. Only a parsed answer
        // reaches applyAnswer, which can still throw for a refusal.
        JSONObject answer = postCheck(context, key, deviceId);
        applyAnswer(answer);
    }

    public static void verifyStoredKey(Context context) throws LicenseException {
        checkKey(context);
    }

    /**
     * Forgets the licence state (validity, expiry, next check). The key the user typed stays
     * saved, so it can be checked again.
     */
    public static void resetState(Context context) {
        init(context);
        // Only memory is cleared. The links, config and error cached in SharedPreferences stay.
        verified = false;
        expiresAt = 0L;
        nextCheckAt = 0L;
        updateDays();
    }

    public static void clearKey(Context context) {
        resetState(context);
    }

    public static void finishCheck() {
        // The same lock MainActivity uses to take the flag, so taking and releasing it do not
        // interleave.
        synchronized (KeyManager.class) {
            checking = false;
        }
    }

    public static void endVerification() {
        finishCheck();
    }

    /** Sets the licence state of an accepted key. */
    public static void applyState(long expiresAtMs, long nextCheckAtMs, RemoteConfig remoteConfig) {
        long now = System.currentTimeMillis();
        config = remoteConfig != null ? remoteConfig : new RemoteConfig();
        if (config.videoUrl != null && !config.videoUrl.isEmpty()) {
            INSTANCE.videoUrl = config.videoUrl;
        }
        expiresAt = expiresAtMs;
        // Example: now 1000 and a server value of 500, already past, give 1000 + 1,800,000. With
        // an expiry of 50,000 the min then makes nextCheckAt 50,000, so a key is rechecked no
        // later than it expires.
        long next = nextCheckAtMs > now ? nextCheckAtMs : now + DEFAULT_RECHECK_MS;
        nextCheckAt = Math.min(next, expiresAtMs);
        // An expiry that is already past leaves verified false even though the state was applied.
        verified = expiresAtMs > now;
        lastError = null;
        // A successful check ends both deferrals at once.
        verifyDeferred = false;
        deferredUntil = 0L;
        cooldownActive = false;
        cooldownUntil = 0L;
        updateDays();
    }

    private static void applyAnswer(JSONObject answer) throws LicenseException {
        long now = System.currentTimeMillis();
        // Set for any parsed answer, whether it accepts or refuses the key.
        checkedOnline = true;
        lastCheckAt = now;
        // A blank link in the answer keeps the previous one rather than clearing it.
        String page = answer.optString("keyPageUrl", "").trim();
        if (!page.isEmpty()) {
            INSTANCE.keyPageUrl = page;
        }
        String video = answer.optString("videoUrl", "").trim();
        if (!video.isEmpty()) {
            INSTANCE.videoUrl = video;
        }
        JSONObject configJson = answer.optJSONObject("config");
        // Without a config object in the answer, the current config is kept.
        RemoteConfig answerConfig = configJson != null ? RemoteConfig.fromJson(configJson, appVersion) : currentConfig();
        boolean ok = answer.optBoolean("ok", false);
        long answerExpiry = answer.optLong("expiresAt", 0L);
        // ok with a past or missing expiry falls through to the refusal path, with its own default
        // message.
        if (ok && answerExpiry > now) {
            applyState(answerExpiry, answer.optLong("nextCheckAt", 0L), answerConfig);
            saveCache();
            return;
        }
        String message = answer.optString("message", "").trim();
        if (message.isEmpty()) {
            message = ok ? "Key đã hết hạn. Bấm Lấy Key để vượt link." : "Key sai hoặc hết hạn. Bấm Lấy Key để vượt link.";
        }
        // The refusal path still keeps the answer's config and links, and saveCache persists them
        // with the message before the throw.
        config = answerConfig;
        verified = false;
        expiresAt = 0L;
        nextCheckAt = 0L;
        lastError = message;
        updateDays();
        saveCache();
        throw new LicenseException(message);
    }

    private static JSONObject postCheck(Context context, String key, String deviceId) throws LicenseException {
        String url = FileUtils.serverUrl(context) + "/api/license/check";
        HttpURLConnection connection = null;
        int code;
        String text;
        try {
            JSONObject body = new JSONObject();
            body.put("key", key);
            body.put("deviceId", deviceId == null ? "" : deviceId);
            body.put("app", "skinff");
            // Encoded once, so its exact byte length can be declared for fixed-length streaming.
            byte[] payload = body.toString().getBytes(StandardCharsets.UTF_8);
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setRequestProperty("Accept", "application/json");
            // Sends the body with a known Content-Length instead of buffering the whole request
            // inside the connection.
            connection.setFixedLengthStreamingMode(payload.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(payload);
            } finally {
                out.close();
            }
            code = connection.getResponseCode();
            // Status 400 and above is read from the error stream, which can carry the server's
            // JSON refusal. readText turns a null stream into "".
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            text = FileUtils.readText(in);
        } catch (Exception e) {
            // Some exceptions have no message, and the class name keeps the error text non-empty.
            String reason = e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage();
            lastError = "Không kết nối được máy chủ key: " + reason;
            throw new LicenseException(lastError, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        JSONObject answer = null;
        try {
            answer = new JSONObject(text);
        } catch (Exception ignored) {
            // handled below
        }
        // An error status still counts as an answer when its body says ok/message.
        if (answer == null || (code != HttpURLConnection.HTTP_OK && !answer.has("ok"))) {
            // Example: a 403 whose body is JSON with "ok" false and a message is returned as an
            // answer. A 502 with a non-JSON page, or a 200 whose body is not JSON, ends here.
            lastError = code != HttpURLConnection.HTTP_OK
                    ? "Máy chủ key lỗi (HTTP " + code + ")"
                    : "Máy chủ key trả lời không hợp lệ";
            throw new LicenseException(lastError);
        }
        return answer;
    }

    /**
     * The key to check: the saved key, or the in-memory key when nothing is saved.
     */
    private static String savedKey(Context context) {
        // Any error while loading the saved key counts as nothing saved.
        String key = null;
        try {
            key = StorageInstaller.loadSavedKey(context);
        } catch (Throwable ignored) {
            // fall back to the in-memory key
        }
        if (key == null || key.trim().isEmpty()) {
            key = StorageInstaller.cachedKey;
        }
        // Both sources go through normalizeKey. checkKey calls isEmpty on the result, so it relies
        // on a non-null string here.
        return StorageInstaller.normalizeKey(key);
    }

    private static void updateDays() {
        int days = 0;
        if (isKeyValid()) {
            long left = expiresAt - System.currentTimeMillis();
            // Rounds up: 1 ms left gives 1 day, exactly 2 days gives 2, and 2 days plus 1 ms gives
            // 3. The min keeps the cast within int range.
            days = (int) Math.min(Integer.MAX_VALUE, (left + DAY_MS - 1) / DAY_MS);
        }
        daysLeft = days;
        daysRemaining = days;
    }

    private static void saveCache() {
        Context ctx = appContext;
        if (ctx == null) {
            return;
        }
        try {
            String error = lastError;
            // apply() writes in the background, so a process killed right after this call can lose
            // the update.
            ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                    .putString("keyPageUrl", INSTANCE.keyPageUrl)
                    .putString("videoUrl", INSTANCE.videoUrl)
                    .putString("config", currentConfig().toJson().toString())
                    .putString("lastError", error == null ? "" : error)
                    .apply();
        } catch (Throwable ignored) {
            // The cache is a convenience; the state in memory stays as it is.
        }
    }
}
