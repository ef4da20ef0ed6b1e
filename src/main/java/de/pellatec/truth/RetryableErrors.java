package de.pellatec.truth;

import com.google.android.gms.common.api.CommonStatusCodes;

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
        Integer[] retryableStatusCodes = new Integer[]{
                CommonStatusCodes.INTERNAL_ERROR,
                CommonStatusCodes.API_NOT_CONNECTED,
                CommonStatusCodes.REMOTE_EXCEPTION,
                CommonStatusCodes.CONNECTION_SUSPENDED_DURING_CALL,
                CommonStatusCodes.RECONNECTION_TIMED_OUT};
        List<Integer> retryableCodes = kotlin.collections.ArraysKt.toList(retryableStatusCodes);
        return retryableCodes.contains(((com.google.android.gms.common.api.ApiException) exception).getStatusCode());
    }
}
