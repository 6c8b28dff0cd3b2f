package com.solnolia.skinff;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.util.Locale;

/**
 * Keeps one EC P-256 signing key in the Android Keystore under a fixed alias. Only the public key
 * and signatures leave this class. Changing the alias creates a new key with a different public
 * key.
 */
public final class InstallKeyStore {
    private static final String KEY_ALIAS = "skinff_install_v2";

    /**
     * synchronized so that two first-time callers cannot both generate the key. The key is created
     * on first use and reused after that.
     */
    public static synchronized KeyPair getOrCreateKeyPair() {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);

            if (!keyStore.containsAlias(KEY_ALIAS)) {
                KeyPairGenerator keyPairGenerator =
                        KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, "AndroidKeyStore");

                KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder(
                        KEY_ALIAS,
                        KeyProperties.PURPOSE_SIGN
                )
                        .setAlgorithmParameterSpec(new ECGenParameterSpec("secp256r1"))
                        .setDigests(KeyProperties.DIGEST_SHA256)
                        .setUserAuthenticationRequired(false)
                        .build();

                keyPairGenerator.initialize(spec);
                keyPairGenerator.generateKeyPair();
            }

            KeyStore.PrivateKeyEntry entry =
                    (KeyStore.PrivateKeyEntry) keyStore.getEntry(KEY_ALIAS, null);

            if (entry == null || entry.getPrivateKey() == null || entry.getCertificate() == null) {
                throw new IllegalStateException("Install key unavailable");
            }

            return new KeyPair(entry.getCertificate().getPublicKey(), entry.getPrivateKey());
        } catch (Throwable throwable) {
            // Any failure, including checked keystore exceptions, propagates unchanged without
            // being declared.
            throw rethrow(throwable);
        }
    }

    public static String getPublicKeyBase64() throws Exception {
        byte[] publicKey = getOrCreateKeyPair().getPublic().getEncoded();
        if (publicKey == null || publicKey.length == 0) {
            throw new IllegalStateException("Public key unavailable");
        }

        return Base64.encodeToString(publicKey, Base64.NO_WRAP);
    }

    /**
     * Lowercase hex of the SHA-256 digest of the encoded public key: 32 bytes become 64
     * characters.
     */
    public static String getPublicKeySha256Hex() throws Exception {
        byte[] publicKey = getOrCreateKeyPair().getPublic().getEncoded();
        if (publicKey == null || publicKey.length == 0) {
            throw new IllegalStateException("Public key unavailable");
        }

        byte[] digest = MessageDigest.getInstance("SHA-256").digest(publicKey);
        StringBuilder out = new StringBuilder(digest.length * 2);

        for (byte value : digest) {
            // Masking to 0–255 makes each byte print as exactly two hex digits.
            out.append(String.format(Locale.ROOT, "%02x", value & 0xff));
        }

        return out.toString();
    }

    /**
     * Signs the UTF-8 bytes of canonical. The verifying side must build exactly the same string.
     * Null or empty input is rejected, and the signature is returned as single-line Base64.
     */
    public static String signCanonical(String canonical) throws Exception {
        if (canonical == null || canonical.isEmpty()) {
            throw new IllegalArgumentException("Canonical is empty");
        }

        PrivateKey privateKey = getOrCreateKeyPair().getPrivate();
        Signature signature = Signature.getInstance("SHA256withECDSA");
        signature.initSign(privateKey);
        signature.update(canonical.getBytes(StandardCharsets.UTF_8));

        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
