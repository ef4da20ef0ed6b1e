package com.obrazo.sdk.workers;

/**
 * Measurement tracking of the obrazo SDK; the app only hands it a completion listener.
 */
public final class TrackingManager {

    /**
     * Called once measuring has started.
     */
    public interface OnCompleteListener {
        void onCompleted(boolean success);
    }
}
