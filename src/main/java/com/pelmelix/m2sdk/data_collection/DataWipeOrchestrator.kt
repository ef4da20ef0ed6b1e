/*
 * Runs the SDK data wipe. markToBeForgotten switches off data collection, records the wipe flags
 * in the shared cache and configuration, and then starts the wipe. The wipe runs through
 * launchWithLock on wipeSyncMutex, with the local step before the server step. The local step
 * clears device sync preferences, the SDK cache and data held by the ops receiver. The server step
 * posts a wipe request only when the configuration asks for one and the device is synced;
 * otherwise it resets the server-wipe flag.
 */
package com.pelmelix.m2sdk.data_collection

import android.content.Context

import com.pelmelix.m2sdk.business.repositories.DeviceRepository
import com.pelmelix.m2sdk.configuration.M2InternalConfiguration
import com.pelmelix.m2sdk.core.SDKCacheKey
import com.pelmelix.m2sdk.core.setup.M2SDKOpsReceiver
import com.pelmelix.m2sdk.coroutines.launchWithLock
import com.pelmelix.m2sdk.external.M2SDK
import com.pelmelix.m2sdk.logger.M2SDKLogger
import com.pelmelix.m2sdk.network.NetworkClient
import com.pelmelix.m2sdk.utils.FirebaseAnalyticsEvents

import kotlinx.coroutines.sync.Mutex

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Instances come only from getInstance.
 */
internal class DataWipeOrchestrator private constructor() : KoinComponent {
    private val LOG_TAG = "DataWipeOrchestrator"
    private val LOG_FILE = "DataWipe"

    /**
     * Resolved lazily with synchronized initialization, so the first access from concurrent
     * threads creates one value.
     */
    private val deviceRepository: DeviceRepository by inject(mode = LazyThreadSafetyMode.SYNCHRONIZED)
    private val m2SDKOpsReceiver: M2SDKOpsReceiver by inject(mode = LazyThreadSafetyMode.SYNCHRONIZED)

    private val wipeLogger = M2SDKLogger.getLogger("DataWipe")

    fun executeDataWipeAndForget(context: Context) {
        wipeLogger.i(LOG_TAG, "executing DataWipeAndForget()")
        // Both steps share one locked block, so the server step starts only after the local wipe
        // has returned.
        launchWithLock(wipeSyncMutex) {
            wipeLocal(context)

            wipeServer(context)
        }
    }

    // Creates the shared configuration on first use
    private fun getInternalConfiguration(): M2InternalConfiguration {
        if (M2InternalConfiguration.instance == null) {
            M2InternalConfiguration.instance = M2InternalConfiguration()
        }
        return M2InternalConfiguration.instance!!
    }

    private suspend fun wipeServer(context: Context) {
        wipeLogger.i(LOG_TAG, "Wiping server data...")
        val shouldRequestServerDatawipe =
            getInternalConfiguration().shouldRequestServerDataWipe()

        // When either condition fails, no request is sent, and the server-wipe flag that
        // markToBeForgotten set to true is reset to false.
        if (shouldRequestServerDatawipe && deviceRepository.isDeviceSynced()) {
            val serverWipeApiClient =
                ServerWipeApiClient(NetworkClient())
            serverWipeApiClient.postServerWipeRequest(
                deviceRepository.getDeviceInfo(),
                wipeLogger,
                context
            )
        } else {
            FirebaseAnalyticsEvents.getInstance()?.pushEvent(
                "tag_rtbf",
                "rtbf_server_request_no_need"
            )
            getInternalConfiguration()
                .setServerDataNeedsWipe(false)
        }
    }

    private fun wipeLocal(context: Context) {
        FirebaseAnalyticsEvents.getInstance()?.pushEvent(
            "tag_rtbf",
            "rtbf_local_wipe"
        )
        deviceRepository.wipeSyncDevicePrefs()
        getInternalConfiguration().sdkCache.clear() // SDK Cache

        m2SDKOpsReceiver.wipeAll(context)
        m2SDKOpsReceiver.wipeAll(context)
    }

    /**
     * Collection is switched off and the flags are written before the asynchronous wipe is
     * launched, so they are already set while the wipe is still pending.
     */
    fun markToBeForgotten(context: Context) {
        M2SDK.turnOffDataCollection(context)
        M2SDKLogger.logThread("M2SDK_STARTUP", "M2InternalConfiguration \n\tsetSDKDataWipeAndForget")
        getInternalConfiguration()
            .sdkCache.put(SDKCacheKey.SDK_DATA_WIPE_AND_FORGET, true)
        M2SDKLogger.logThread("M2SDK_STARTUP", "M2InternalConfiguration \n\tsetSDKLocalDataNeedsWipe()")
        getInternalConfiguration()
            .sdkCache.put(SDKCacheKey.SDK_LOCAL_DATA_NEEDS_WIPE, true)
        getInternalConfiguration()
            .setServerDataNeedsWipe(true)
        FirebaseAnalyticsEvents.getInstance()?.pushEvent(
            "tag_rtbf",
            "rtbf_executed"
        )
        executeDataWipeAndForget(context)
    }

    /**
     * Initialized during construction, so it exists before any wipe can be launched.
     */
    private val wipeSyncMutex = Mutex()

    companion object {
        @JvmField
        var _instance: DataWipeOrchestrator? = null

        // Creates the instance on the first call, stores it in _instance, and returns the same
        // object afterwards.
        fun getInstance(): DataWipeOrchestrator =
            _instance ?: DataWipeOrchestrator().also {
                _instance = it
            }
    }
}
