/*
 * Single-method listener that is handed a float progress value.
 */
package com.valnetia.sdk.callback;

public interface ProgressCallback {
  void onProgress(float progress);
}
