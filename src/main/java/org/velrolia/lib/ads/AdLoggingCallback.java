/*
 * Receives ad callbacks and writes them to a local logger. Display and reaction events are also
 * sent through the UDP logger as one colon-separated line tagged with the application and client
 * id.
 */
package org.velrolia.lib.ads;

import java.util.Arrays;

import org.velrolia.lib.MLog;
import org.velrolia.lib.MLogger;
import org.velrolia.lib.UDPLogger;

public class AdLoggingCallback implements AdManager.AdCallback {
    private static MLogger logger = MLog.getInstance(AdLoggingCallback.class);

    public String clientId;
    public String application;

    public AdLoggingCallback(String clientId, String application) {
        this.clientId = clientId;
        this.application = application;
    }

    @Override
    public void adSetChanged() {
        logger.debug("Ads Chaged");
    }

    @Override
    public void adDisplayed(String adId) {
        logger.debug("Ad displayed: " + adId);
        sendUDPEvent(adId, "DISPL");
    }

    @Override
    public void adReaction(String adId, Object... additionalThings) {
        logger.debug("Reaction to Ad [" + adId + "]");
        sendUDPEvent(adId, "REACT", additionalThings);
    }

    @Override
    public void error(String msg, Throwable th) {
    }

    void sendUDPEvent(String adId, String logType, Object... additionalString) {
        // adDisplayed passes no extras, so the array is empty rather than null and the line ends
        // in ":[]", e.g. "ADEVENT:app:c1:ad7:DISPL:[]".
        String addition = additionalString != null ? ":" + Arrays.toString(additionalString) : "";
        UDPLogger.log("ADEVENT:" + application + ":" + clientId + ":" + adId + ":" + logType + addition);
    }
}
