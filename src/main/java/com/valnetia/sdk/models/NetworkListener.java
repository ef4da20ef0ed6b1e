/*
 * Parcelable value pairing a connection flag with a type string, both boxed and written with
 * writeValue, so either may be null.
 */
package com.valnetia.sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

public class NetworkListener implements Parcelable {
    public static final Creator<NetworkListener> CREATOR = new com.google.android.gms.signin.internal.b(7);
    private Boolean isConnected;
    private String type;

    public NetworkListener(String type, Boolean isConnected) {
        this.isConnected = isConnected;
        this.type = type;
    }

    public Boolean getIsConnected() {
        return this.isConnected;
    }

    public String getType() {
        return this.type;
    }

    public void setIsConnected(Boolean isConnected) {
        this.isConnected = isConnected;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        // Zero marks no special contents such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads in this same order, flag then type; changing one order
        // without the other mismatches the values.
        dest.writeValue(this.isConnected);
        dest.writeValue(this.type);
    }

    public NetworkListener(Parcel in) {
        this.isConnected = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.type = (String) in.readValue(String.class.getClassLoader());
    }

    public NetworkListener() {
    }
}
