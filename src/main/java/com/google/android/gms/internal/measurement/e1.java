package com.google.android.gms.internal.measurement;

import com.valnetia.sdk.SdkManager;
import com.valnetia.sdk.models.ErrorInfo;
import com.valnetia.sdk.persistence.database.LocationDatabase;

/**
 * Result callback of the valnetia NetworkClient.uploadFile for one exported CSV batch (context, file and the
 * location ids it holds): h reports an upload that was not sent or
 * failed, and the events stay stored for the next export; i a completed upload, after which the
 * batch's events and its file are removed.
 */
public class e1 {

    public final Object context;
    public final Object file;
    public final Object locationIds;

    public e1(Object context, Object file, Object locationIds) {
        this.context = context;
        this.file = file;
        this.locationIds = locationIds;
    }

    public static void h(ErrorInfo error) {
        SdkManager.log(3, "UPLOAD_ERROR", error.code + ": " + error.message);
    }

    public void i() {
        LocationDatabase.getLocationInstance((android.content.Context) context).removeMultiLocations((String[]) locationIds);
        ((java.io.File) file).delete();
    }
}
