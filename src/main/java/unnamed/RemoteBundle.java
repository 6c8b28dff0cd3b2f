/*
 * Holds one bundle path; null is stored as "", so url is never null.
 */
package unnamed;

/**
 * A glue bundle served by the server rather than copied from the installed game. url is the
 * bundle's path inside the downloaded ZIP (empty when not declared); its last segment is the
 * bundle file name.
 */
public class RemoteBundle {
    public final String url;

    public RemoteBundle(String url) {
        this.url = url == null ? "" : url;
    }
}
