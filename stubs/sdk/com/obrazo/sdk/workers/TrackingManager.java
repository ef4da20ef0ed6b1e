package com.obrazo.sdk.workers;

/**
 * Stand-in for the vendor's SDK code (not served by any registry), no part of the app.
 * Measurement tracking of the obrazo SDK; the app only hands it a completion listener.
 */
public final class TrackingManager {

    /**
     * Told when a measuring round has ended; success is true when its report was sent.
     */
    public interface OnCompleteListener {
        void onCompleted(boolean success);
    }
}
