/*
 * Unwraps API Response wrappers: checkSuccess lets only a successful response through, and
 * getOrThrow builds on it to also reject a missing result.
 */
package io.bravovia.api.extensions;

import java.util.Optional;

import io.bravovia.api.models.ApiException;
import io.bravovia.api.models.Response;

/*
 Extension methods for API response objects.
 */
public final class ApiResponseExtensions {
    /**
     * A successful response with a null result fails with IllegalArgumentException rather than
     * returning null; a failed response fails earlier, inside checkSuccess.
     */
    public static final <T> T getOrThrow(Response<T> apiResponse) {
        T t = checkSuccess(apiResponse).getResult();
        if (t == null) {
            throw new IllegalArgumentException("Required value was null.");
        } else {
            return t;
        }
    }

    public static final <T> Response<T> checkSuccess(Response<T> apiResponse) {
        try {
            // A null response and one whose success flag is false both end in ApiException; its
            // message is the error's toString, or null when the response or its error is null.
            return Optional.ofNullable(apiResponse)
                    .filter(Response::getSuccess)
                    .orElseThrow(() -> new ApiException(
                            Optional.ofNullable(apiResponse)
                                    .map(Response::getError)
                                    .map(Object::toString)
                                    .orElse(null)
                    ));
        } catch (Throwable thrown) {
            // rethrow's generic type lets any throwable pass without a throws clause; this throw
            // only satisfies the compiler, since rethrow never returns normally.
            throw rethrow(thrown);
        }
    }

    // Rethrows the exception without declaring it
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException rethrow(Throwable thrown) throws E {
        throw (E) thrown;
    }
}
