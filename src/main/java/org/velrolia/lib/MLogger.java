package org.velrolia.lib;

import android.util.Log;

/**
 * Logs under one tag. Errors also go to the UDP logger.
 */
public class MLogger {

    public final String tag;

    public MLogger(String tag) {
        this.tag = tag;
    }

    public void debug(String message) {
        Log.d(tag, message);
    }

    /**
     * Logs the message with the stack trace of the caller.
     */
    public void debugWithStackTrace(String message) {
        Log.d(tag, message, new Throwable());
    }

    public void error(String message) {
        error(message, null);
    }

    public void error(String message, Throwable error) {
        Log.e(tag, message, error);
        UDPLogger.log(tag + ": " + message, error);
    }
}
