package com.raltatia.sdk.framework;

/**
 * Stand-in for the vendor's SDK code (not served by any registry), no part of the app.
 *
 * The raltatia SDK's checked exception, thrown by AnalyticsSDK.setConfig.
 */
public class TUException extends Exception {

    public TUException(String message) {
        super(message);
    }
}
