package com.valnetia.sdk.util;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import androidx.appcompat.app.V;
import androidx.appcompat.widget.w;

import com.valnetia.sdk.SdkManager;
import com.valnetia.sdk.persistence.PreferenceStore;
import com.valnetia.sdk.service.RoamService;

import de.pellatec.truth.DualMode;
import de.pellatec.truth.NetworkStatusChecker;
import de.pellatec.truth.SingleMode;

import kotlinx.coroutines.channels.SendChannel;

/**
 * Network callback with two modes: type 0 refreshes the SDK when the network comes and goes,
 * other types forward the network state to a channel.
 */
public final class RoamNetworkCallback extends ConnectivityManager.NetworkCallback {

    /**
     * For type 0 this must be a V; for other types it must be a NetworkStatusChecker, or the casts
     * below fail.
     */
    public final Object manage;
    public final int callbackType;

    public RoamNetworkCallback(int callbackType,Object manage) {
        this.callbackType = callbackType;
        this.manage = manage;
    }

    @Override
    public void onAvailable(Network network) {
        switch(this.callbackType){
            case 0:
                super.onAvailable(network);
                V controller = (V) this.manage;
                // If the tracker refresh fails, the IP lookups and key initialization are skipped
                // for this event.
                try {
                    w tracker = (w) controller.c_2;
                    tracker.f();
                } catch (Exception e) {
                    return;
                }

                RoamService ctx = (RoamService) controller.b_3;
                try{
                    SdkManager.getInstance(ctx).fetchPublicIp();
                    SdkManager.getInstance(ctx).detectPublicIpViaStun();

                    // without a stored secret key, initialize with the temporary one
                    String sc = PreferenceStore.getInstance(ctx).getSecretKey();
                    // A stored secret key takes precedence; the temporary key is used only when
                    // none is stored. Any failure here is swallowed so the callback never throws.
                    if(sc == null) {
                        SdkManager.getInstance(ctx).initialize(((PreferenceStore) PreferenceStore.getInstance(ctx).delegate).getString2("temp_secret_key"));
                    }
                }catch(Exception e){
                }
                break;
            default:
                super.onAvailable(network);
                break;
        }
    }

    @Override
    public void onCapabilitiesChanged(Network network, NetworkCapabilities caps) {
        switch(this.callbackType){
            // Every capability change reports SINGLE; caps is not inspected.
            case 1:
                ((SendChannel) ((NetworkStatusChecker) this.manage).lazyManager).offer(SingleMode.SINGLE);
                break;
            default:super.onCapabilitiesChanged(network, caps);
        }
    }

    @Override
    public final void onLost(Network network) {
        switch(this.callbackType){
            case 0:
                super.onLost(network);
                try {
                    w tracker = (w) ((V) this.manage).c_2;
                    tracker.f();
                } catch (Exception ignored) {
                }
                break;
            // Every type other than 0 reports NONE when the network is lost.
            default:((SendChannel) ((NetworkStatusChecker) this.manage).lazyManager).offer(DualMode.NONE);
        }
    }
}
