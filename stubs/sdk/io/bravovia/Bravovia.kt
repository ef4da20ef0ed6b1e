package io.bravovia

import android.content.Context
import android.util.Log
import io.bravovia.api.ApiClient
import io.bravovia.api.ApiServiceProvider
import io.bravovia.api.extensions.ApiResponseExtensions
import io.bravovia.api.extensions.getConfig
import io.bravovia.api.factories.DataRequestFactory
import io.bravovia.config.models.Config
import io.bravovia.consent.ConsentManager
import io.bravovia.consent.api.ConsentApiService
import io.bravovia.consent.factories.ConsentRequestFactory
import io.bravovia.consent.models.ConsentData
import io.bravovia.error.factories.ErrorRequestFactory
import io.bravovia.partners.ConsentPartnerAdapter
import io.bravovia.partners.PartnerAdapter
import io.bravovia.partners.PartnerAdapters
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Stand-in for the vendor's SDK code (not served by any registry), no part of the app.
 *
 * The Bravovia facade with the members EchoBravoviaPartner calls: initialize fetches the config for the asset
 * key, start records a ping and starts the adapters that the config names and the app left enabled, stop stops
 * them, Consent.set stores the consent, hands it to the adapters and sends it to the SDK's API.
 */
object Bravovia {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** The config of the last successful initialize. */
    @Volatile
    internal var config: Config? = null

    /** The running adapters' start, from start until stop. */
    private var running: Job? = null

    @JvmStatic
    fun enableBackgroundLocation(context: Context, enabled: Boolean) {
        Settings.preferences(context).edit().putBoolean("background_location", enabled).apply()
    }

    /** The ids of the adapters found in the app. */
    @JvmStatic
    fun getFoundAdapters(): List<String> = PartnerAdapters.found().map { it.id }

    @JvmStatic
    fun disableAdapter(context: Context, adapterId: String, disabled: Boolean) {
        PartnerAdapters.setDisabled(context, adapterId, disabled)
    }

    /** Fetches the config for the asset key; the callback receives, on the main thread, whether it succeeded. */
    @JvmStatic
    fun initialize(context: Context, assetKey: String, debug: Boolean, callback: (Boolean) -> Unit) {
        val app = context.applicationContext
        Settings.setAssetKey(app, assetKey)
        scope.launch {
            val result = ApiServiceProvider.apiService.getConfig(app, assetKey)
            result.exceptionOrNull()?.let { Log.w("Bravovia", "config could not be fetched", it) }
            config = result.getOrNull()
            withContext(Dispatchers.Main) { callback(result.isSuccess) }
        }
    }

    /** Records a ping and starts the adapters; does nothing before a successful initialize. */
    @JvmStatic
    fun start(context: Context) {
        val app = context.applicationContext
        val config = config ?: return
        if (running?.isActive == true) return
        running = scope.launch {
            runCatching {
                val request = DataRequestFactory.create(app, Settings.getAssetKey(app)!!)
                ApiResponseExtensions.checkSuccess(call { ApiServiceProvider.apiService.ping(request, it) })
            }.exceptionOrNull()?.let { Log.w("Bravovia", "ping failed", it) }
            val partnerIds = config.partners.orEmpty().map { it.id }
            for (adapter in PartnerAdapters.adapters().filter { it.id in partnerIds }) {
                applyConsent(app, adapter)
                runCatching { adapter.onStart(app) }.exceptionOrNull()?.let { reportError(app, adapter, it) }
            }
        }
    }

    /** Stops the adapters that start started. */
    @JvmStatic
    fun stop(context: Context) {
        val app = context.applicationContext
        val job = running ?: return
        running = null
        scope.launch {
            job.join()
            for (adapter in PartnerAdapters.adapters()) {
                runCatching { adapter.onStop(app) }.exceptionOrNull()?.let { reportError(app, adapter, it) }
            }
        }
    }

    private fun applyConsent(context: Context, adapter: PartnerAdapter) {
        if (adapter is ConsentPartnerAdapter) {
            adapter.getConsentConfig().apply(context, ConsentManager.canCollectPersonalData(context))
        }
    }

    private suspend fun reportError(context: Context, adapter: PartnerAdapter, error: Throwable) {
        Log.w("Bravovia", "adapter " + adapter.id + " failed", error)
        if (config?.errorCollector?.enabled != true) return
        runCatching {
            val request = ErrorRequestFactory.create(context, adapter, error)
            call { ApiServiceProvider.apiService.reportError(request, it) }
        }
    }

    /** Calls a suspending API method declared in Java. */
    internal suspend fun <T> call(block: (kotlin.coroutines.Continuation<T>) -> Any?): T =
        suspendCoroutineUninterceptedOrReturn(block)

    object Consent {

        /** Stores the consent, hands it to the adapters and sends it to consent/update. */
        @JvmStatic
        fun set(context: Context, granted: Boolean) {
            val app = context.applicationContext
            val consent = ConsentData(granted, System.currentTimeMillis())
            ConsentManager.set(app, consent)
            PartnerAdapters.adapters().forEach { applyConsent(app, it) }
            scope.launch {
                runCatching {
                    val request = ConsentRequestFactory.create(app, Settings.getAssetKey(app) ?: "", consent)
                    ApiResponseExtensions.checkSuccess(call { consentApi.updateConsent(request, it) })
                }.exceptionOrNull()?.let { Log.w("Bravovia", "consent update failed", it) }
            }
        }

        private val consentApi by lazy { ApiClient.create(ConsentApiService::class) }
    }
}

/** The SDK's stored settings. */
object Settings {

    internal fun preferences(context: Context) = context.getSharedPreferences("bravovia", Context.MODE_PRIVATE)

    fun getAssetKey(context: Context): String? = preferences(context).getString("asset", null)

    internal fun setAssetKey(context: Context, assetKey: String) {
        preferences(context).edit().putString("asset", assetKey).apply()
    }
}

object BravoviaLog {
    fun v(message: String) {
        Log.v("Bravovia", message)
    }
}
