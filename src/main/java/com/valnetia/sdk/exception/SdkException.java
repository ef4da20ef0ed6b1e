/*
 * Checked exception carrying a numeric code and a category string; toString renders them as
 * category[code]: message, so failedOperation("sync", e) prints GENERIC[9002]: Operation failed:
 * sync.
 */
package com.valnetia.sdk.exception;

public final class SdkException extends Exception {
    public final int code;
    public final String category;

    public SdkException(int code, String message, Exception cause) {
        // The three-argument form always files the error under the LOCATION category.
        this(code, "LOCATION", message, cause);
    }

    public static SdkException failedOperation(String operation, Exception e) {
        return new SdkException(9002, "GENERIC", "Operation failed: ".concat(operation), e);
    }

    @Override
    public final String toString() {
        Integer num = this.code;
        String message = getMessage();
        return String.format("%s[%d]: %s", this.category, num, message);
    }

    public SdkException(int code, String category, String message, Exception cause) {
        super(message, cause);
        this.code = code;
        this.category = category;
    }
}
