package org.velrolia.lib.analytics;

/**
 * Parameter keys of analytics events; the constant's name is the key.
 */
public enum CommonParams {
    message
}
