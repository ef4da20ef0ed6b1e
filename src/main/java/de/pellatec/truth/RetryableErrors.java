package de.pellatec.truth;

import java.util.List;

/**
 * Tells whether a throwable is an API error carrying one of the listed status codes.
 */
public final class RetryableErrors {

    public static boolean isRetryable(Throwable exception) {
        if (!(exception instanceof com.google.android.gms.common.api.ApiException)) {
            return false;
        }
        // Only these status codes count; any other code, or any other exception type, returns
        // false.
        Integer[] retryableStatusCodes = new Integer[]{8, 17, 19, 20, 22};
        List<Integer> retryableCodes = kotlin.collections.ArraysKt.toList(retryableStatusCodes);
        return retryableCodes.contains(((com.google.android.gms.common.api.ApiException) exception).getStatusCode());
    }
}
