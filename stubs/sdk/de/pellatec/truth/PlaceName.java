package de.pellatec.truth;

/**
 * Stand-in for the vendor's SDK code (not served by any registry), no part of the app: GeoTruth's config blob as
 * read from the gt_config string, its API host and keys.
 */
public final class PlaceName {
    public String host;
    public String apiKey;
    /** The API's RSA public key, X.509 in Base64. */
    public String publicKey;
}
