package com.google.android.gms.internal.measurement;

import com.valnetia.sdk.models.ErrorInfo;

/**
 * Result callback of the valnetia NetworkClient.uploadFile: h reports an upload that was not sent
 * or failed, i a completed upload. What happens to the uploaded batch belongs to the batch
 * export, a later issue.
 */
public class e1 {

    public static void h(ErrorInfo error) {
    }

    public void i() {
    }
}
