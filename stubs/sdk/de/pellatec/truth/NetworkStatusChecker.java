package de.pellatec.truth;

import javax.crypto.SecretKey;

/**
 * Stand-in for the vendor's SDK code (not served by any registry), no part of the app.
 *
 * Network status source of GeoTruth; lazyManager is the channel that the network callback
 * (RoamNetworkCallback, types other than 0) reports the network mode to. Made by SignedApiClient, it holds one
 * signed request (its signature, AES key, timestamp, path and RSA-encrypted key) for reading the answer.
 */
public final class NetworkStatusChecker {

    public Object lazyManager;

    public String signature;
    public SecretKey aesKey;
    public long timestamp;
    public String path;
    public String encryptedKey;

    public NetworkStatusChecker(String signature, SecretKey aesKey, long timestamp, String path, String encryptedKey) {
        this.signature = signature;
        this.aesKey = aesKey;
        this.timestamp = timestamp;
        this.path = path;
        this.encryptedKey = encryptedKey;
    }
}
