package com.google.android.gms.signin.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.valnetia.sdk.models.NetworkListener;

/**
 * Kind 7: NetworkListener's CREATOR; reads what writeToParcel writes, in that order.
 */
public final class b implements Parcelable.Creator<NetworkListener> {
    public final int kind;

    public b(int kind) {
        this.kind = kind;
    }

    @Override
    public NetworkListener createFromParcel(Parcel source) {
        return new NetworkListener(source);
    }

    @Override
    public NetworkListener[] newArray(int size) {
        return new NetworkListener[size];
    }
}
