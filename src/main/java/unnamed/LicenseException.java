package unnamed;

/**
 * Thrown by KeyManager when the licence check does not pass: the licence server refused the key
 * (the message is the server's), or the server could not be asked. Callers keep the saved key and
 * put off the next check for a while.
 */
public final class LicenseException extends Exception {

    public LicenseException(String message) {
        super(message);
    }

    public LicenseException(String message, Throwable cause) {
        super(message, cause);
    }
}
