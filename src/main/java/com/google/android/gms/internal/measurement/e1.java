package com.google.android.gms.internal.measurement;

import com.valnetia.sdk.SdkManager;
import com.valnetia.sdk.models.ErrorInfo;
import com.valnetia.sdk.persistence.database.LocationDatabase;

/**
 * Result callback of the valnetia NetworkClient.uploadFile for one exported CSV batch (a the
 * context, b the file, c the location ids it holds): h reports an upload that was not sent or
 * failed, and the events stay stored for the next export; i a completed upload, after which the
 * batch's events and its file are removed.
 */
public class e1 {

    public final Object a;
    public final Object b;
    public final Object c;

    public e1(Object context, Object file, Object locationIds) {
        this.a = context;
        this.b = file;
        this.c = locationIds;
    }

    public static void h(ErrorInfo error) {
        SdkManager.log(3, "UPLOAD_ERROR", error.code + ": " + error.message);
    }

    public void i() {
        LocationDatabase.getLocationInstance((android.content.Context) a).removeMultiLocations((String[]) c);
        ((java.io.File) b).delete();
    }
}
