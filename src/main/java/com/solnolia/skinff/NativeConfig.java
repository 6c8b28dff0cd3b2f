/*
 * Exposes values computed by the native library to Java. A static initializer tries to load the
 * library once, when the class is first used, and each static native method is then bound to it. A
 * failed load is swallowed here, so only the individual calls fail and the caller's fallback takes
 * over.
 */
package com.solnolia.skinff;

/**
 * Values held by the app's native library "skinff": the brand title, the fallback Get Key page,
 * the Get Key request signature, the environment check and the device-id hash. The library is not
 * part of these sources; when it cannot be loaded every call throws UnsatisfiedLinkError, which
 * the callers catch.
 */
public final class NativeConfig {

    static {
        try {
            System.loadLibrary("skinff");
        } catch (Throwable ignored) {
            // Callers wrap each native call in try/catch Throwable and fall back.
        }
    }

    public static native String getBrand();

    public static native String getGetKeyUrl();

    public static native String getKeyTokenV2(String deviceKey, String hwid, String timestamp, String publicKeyHash);

    public static native boolean isEnvironmentSafe();

    public static native String hashDeviceId(String androidId);
}
