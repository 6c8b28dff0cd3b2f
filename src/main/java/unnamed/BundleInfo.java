/*
 * An immutable record of one remote bundle release. It passes bundleEntry to RemoteBundle and
 * copies its own fields from the constructor arguments.
 */
package unnamed;

/**
 * One remote glue bundle of a profile variant, as declared in glue_profiles.json: the asset id
 * (the key the download URL is built from), its version, the SHA-256 and exact size of the ZIP,
 * and the optional path of the bundle file inside the ZIP (url / entryName, "" when absent).
 */
public final class BundleInfo extends RemoteBundle {
    public final String key;
    public final String version;
    public final String sha256Hex;
    public final long sizeBytes;
    public final String entryName;
    /** Identifies this bundle release in the preview key; it is the version. */
    public final String code;

    public BundleInfo(String assetId, String version, String sha256, long zipBytes, String bundleEntry) {
        super(bundleEntry);
        // key is the value that BundleUrls.buildUrl URL-encodes into the download path.
        this.key = assetId;
        this.version = version;
        this.sha256Hex = sha256;
        this.sizeBytes = zipBytes;
        this.entryName = url;
        this.code = version;
    }
}
