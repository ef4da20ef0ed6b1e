/*
 * Kinds of request; uploadFile tags its pending uploads as UPLOAD.
 */
package com.valnetia.sdk.networking;

public enum RequestType {
    INIT,
    UPLOAD,
    PUBLIC_IP
}
