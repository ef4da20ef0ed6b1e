/*
 * Declares the public SDK surface: initialization with a key, starting, stopping and querying data
 * collection, consent, receiver registration, parameters and config. It also declares the
 * broadcast names and a version string.
 */
package com.raltatia.sdk.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

public interface AnalyticsSDK {
    void initialize(Context context, final String key);

    String getResettableId(Context context);

    void startDataCollection(Context context);

    void stopDataCollection(Context context);

    boolean registerReceiver(Context context, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter);

    boolean unRegisterReceiver(Context context, BroadcastReceiver broadcastReceiver);

    Boolean isDataCollectionEnabled(Context context);

    void userConsent(Context context, boolean consent);

    String getRunningState(Context context);

    void setStringParameter(String value, Context context);

    void setConfig(final SDKConfig config) throws TUException;

    /**
     * Action of the broadcast whose status travels under INITIALIZATION_COMPLETE_EXTRA.
     */
    String INITIALIZATION_COMPLETE_ACTION = "SdkDeploymentKeyBroadcast";

    String INITIALIZATION_COMPLETE_EXTRA = "SdkDeploymentKeyStatusExtra";

    String VERSION = "12.0.55";
}
