/*
 * Reports ad events by writing debug logs and by sending one-line UDP messages that carry the
 * application and client id given at construction. Only displays and reactions go out over UDP.
 */
package org.velrolia.meteorlib.ads;

import java.util.Arrays;

import org.velrolia.MLog;
import org.velrolia.MLogger;
import org.velrolia.UDPLogger;

/**
 * AD manager callback implemenation which sends statistics via udp
 */
public class AdLoggingCallback implements AdManager.AdCallback {


    private static MLogger logger = MLog.getInstance(AdLoggingCallback.class);

    protected String clientId;
    protected String application;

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
    public void adReaction(String adId, Object... params) {
        logger.debug("Reaction to Ad [" + adId + "]");
        sendUDPEvent(adId, "REACT", params);
    }

    @Override
    public void error(String message, Throwable t) {

    }

    /**
     * Builds "ADEVENT:app:client:adId:event" followed by ":" and the params array. A varargs call
     * with no extra arguments passes an empty array rather than null, so adDisplayed sends a ":[]"
     * suffix, as in "ADEVENT:app:c1:a7:DISPL:[]".
     */
    void sendUDPEvent(String adId, String event, Object... params) {
        String paramsStr = "";
        if (params != null) {
            paramsStr = ":" + Arrays.toString(params);
        }
        UDPLogger.log("ADEVENT:" + application + ":" + clientId + ":" + adId + ":" + event + paramsStr);
    }
}
