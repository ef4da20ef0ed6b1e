package org.velrolia.klara.common;

/**
 * The listener that SdkManager.startTracking takes.
 */
public interface TrackingCallback {
}
