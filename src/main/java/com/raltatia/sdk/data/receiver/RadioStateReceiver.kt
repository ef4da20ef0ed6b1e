/*
 * Turns Android Wi-Fi and connectivity broadcasts into NetworkEvent values posted to
 * AppLocator.networkEventSink(). The intentFilter lists the three actions that onReceive branches
 * on. The two Wi-Fi branches drop in-between states before posting. The connectivity branch also
 * refreshes AppLocator.connectionMonitor().
 */
package com.raltatia.sdk.data.receiver

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import com.raltatia.BaseBroadcastReceiver
import com.raltatia.IntentReceiver
import com.raltatia.sdk.domain.network.NetworkEvent
import java.util.Objects

class RadioStateReceiver : BaseBroadcastReceiver(), IntentReceiver {


    /**
     * The getter builds a new filter on every read.
     */
    override val intentFilter: IntentFilter
        get() = IntentFilter().apply {
            addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
            addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
            addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        }

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            WifiManager.NETWORK_STATE_CHANGED_ACTION -> {
                // If the network info extra is absent, handling ends and no event is posted.
                val networkState = intent.extras?.get(WifiManager.EXTRA_NETWORK_INFO) as NetworkInfo?
                    ?: return

                val state = networkState.state
                // Only settled states post an event; CONNECTING, for example, returns early.
                if (state !in listOf(NetworkInfo.State.CONNECTED, NetworkInfo.State.DISCONNECTED)) return
                Objects.toString(state)
                AppLocator.networkEventSink().post(NetworkEvent.WIFI_CONNECTED_STATE_UPDATED)
            }

            WifiManager.WIFI_STATE_CHANGED_ACTION -> {
                // A missing extra defaults to WIFI_STATE_UNKNOWN, which fails the check below, so
                // nothing is posted.
                val state = intent.getIntExtra(
                    WifiManager.EXTRA_WIFI_STATE,
                    WifiManager.WIFI_STATE_UNKNOWN
                )
                // ENABLING and DISABLING are ignored, so each switch posts once it has finished.
                if (state in listOf(
                        WifiManager.WIFI_STATE_DISABLED,
                        WifiManager.WIFI_STATE_ENABLED
                    )
                ) {
                    AppLocator.networkEventSink().post(NetworkEvent.WIFI_ON_OFF)
                }
            }

            // Every connectivity broadcast posts without reading its extras, and the event is
            // posted before the monitor refresh.
            ConnectivityManager.CONNECTIVITY_ACTION -> {
                AppLocator.networkEventSink().post(NetworkEvent.CELLULAR_CONNECTED_STATE_UPDATED)
                AppLocator.connectionMonitor().refresh()
            }

            else -> {
                StringBuilder("Unknown intent action - ").append(intent.action)
            }
        }
    }

}
