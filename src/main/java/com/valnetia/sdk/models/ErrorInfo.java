package com.valnetia.sdk.models;

import java.io.Serializable;

/**
 * Identifies error code and message associated with an error.
 */
public final class ErrorInfo implements Serializable {

    public final String code;
    public final String message;

    /**
     * Both values are stored as given. Null is not rejected.
     */
    public ErrorInfo(final String errCode, final String message) {
        this.code = errCode;
        this.message = message;
    }
}
