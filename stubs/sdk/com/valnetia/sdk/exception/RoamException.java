package com.valnetia.sdk.exception;

/**
 * Stand-in for the vendor's SDK code (not served by any registry), no part of the app.
 * A failure while a stop point is generated (w.d), caught by its callers.
 */
public class RoamException extends RuntimeException {
}
