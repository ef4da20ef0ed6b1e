/*
 * Listener with three failure paths: SDK errors, failures, and retrofit HTTP error responses.
 */
package com.valnetia.sdk.callback;

import com.valnetia.sdk.models.ErrorInfo;

import retrofit2.Response;

public interface RoamResultCallback {
  void onError(ErrorInfo info);

  void onFailure(ErrorInfo throwable);

  void onHttpError(Response errorResponse);
}
