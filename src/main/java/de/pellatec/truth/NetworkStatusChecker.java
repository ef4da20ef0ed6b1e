package de.pellatec.truth;

/**
 * Network status source of GeoTruth; lazyManager is the channel that the network callback
 * (RoamNetworkCallback, types other than 0) reports the network mode to.
 */
public final class NetworkStatusChecker {

    public Object lazyManager;
}
