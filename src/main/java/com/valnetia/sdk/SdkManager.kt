/*
 * Holds the SDK's process-wide state and runs its start-up: getInstance builds one shared instance
 * from the application context, and initialize then registers lifecycle observers, stores a device
 * id, sends an init request and looks up the public IP in two ways. The four untyped fields are
 * shared by every method, and each method casts them to the types that getInstance assigns, so
 * getInstance must run before initialize, fetchPublicIp, detectPublicIpViaStun or startTracking.
 * The same class also serves as a Retrofit callback and as a dependency-graph sorter, and those
 * paths read the fields as other types.
 */
package com.valnetia.sdk

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.text.TextUtils
import android.util.Log
import android.util.SparseArray

import androidx.appcompat.app.V
import androidx.appcompat.widget.C
import androidx.appcompat.widget.w
import androidx.collection.ArrayMap
import androidx.collection.LongSparseArray
import androidx.collection.SimpleArrayMap
import androidx.constraintlayout.solver.j
import androidx.emoji2.text.l
import androidx.core.content.ContextCompat
import androidx.core.util.Pools
import androidx.lifecycle.ProcessLifecycleOwner

import com.obrazo.sdk.utils.ThreadPoolProvider
import com.obrazo.sdk.workers.ResponseTask
import com.obrazo.sdk.workers.SendShortFormVideoMetricsWorker
import com.google.android.gms.dynamite.h
import com.google.android.gms.internal.appset.e
import com.valnetia.sdk.core.device.ActivityLifecycleTracker
import com.valnetia.sdk.core.device.AppLifeCycleManager
import com.valnetia.sdk.networking.NetworkClient
import com.valnetia.sdk.networking.RequestType
import com.valnetia.sdk.networking.InitRequest
import com.valnetia.sdk.networking.PublicIpRequest
import com.valnetia.sdk.persistence.PreferenceStore
import com.valnetia.sdk.util.DeviceIdGenerator

import java.util.ArrayList
import java.util.HashSet

import org.velrolia.klara.common.TrackingCallback
import org.velrolia.lib.analytics.Analytics
import org.velrolia.lib.analytics.CommonEventTypes

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The four untyped slots mean different things depending on which constructor built the object, so
 * every method's casts must match the constructor used. For example, visitDependency expects helper
 * to be a SimpleArrayMap, while onResponse expects cache to be a List.
 */
class SdkManager : Callback<Any?> {
    /**
     * After getInstance this is a PreferenceStore, and after the int constructor it is an ArrayMap
     * or a HashSet; onResponse reads it as a SendShortFormVideoMetricsWorker.
     */
    @JvmField
    var store: Any? = null

    /**
     * After getInstance this is a NetworkClient, and after the int constructor it is a SparseArray
     * or a SimpleArrayMap; the Retrofit callbacks read it as a Handler.
     */
    @JvmField
    var helper: Any? = null
    /**
     * After getInstance this is a w, and after the int constructor it is a LongSparseArray or an
     * ArrayList; the Retrofit callbacks read it as a List.
     */
    @JvmField
    var cache: Any? = null
    /**
     * After getInstance this is the application context, and after the int constructor it is an
     * ArrayMap or a pool; the Retrofit callbacks cast it to a HandlerThread, a type that no
     * constructor here assigns.
     */
    @JvmField
    var context: Any? = null

    /** The tracking mode that com.google.firebase.a.b0 keeps and h0 stores when tracking starts. */
    @JvmField
    var trackingMode: com.valnetia.sdk.builder.a? = null

    /**
     * Leaves all four slots null until a caller such as getInstance assigns them.
     */
    constructor()

    constructor(type: Int) {
        // Only 6 selects the map-based layout; any other value, including 0 or a negative number,
        // gets the pool, map, list and set layout.
        when (type) {
            6 -> {
                this.context = ArrayMap<Any?, Any?>(0)
                this.helper = SparseArray<Any?>()
                this.cache = LongSparseArray<Any?>()
                this.store = ArrayMap<Any?, Any?>(0)
            }
            else -> {
                // The pool keeps at most 10 released objects.
                this.context = Pools.SimplePool<Any?>(10)
                this.helper = SimpleArrayMap<Any?, Any?>(0)
                this.cache = ArrayList<Any?>()
                this.store = HashSet<Any?>()
            }
        }
    }


    companion object {

        /**
         * Being a public field, this can be replaced or cleared outside the synchronized
         * getInstance.
         */
        @JvmField
        var instance: SdkManager? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): SdkManager {
            // Only the first call uses its context argument; later calls return the same instance
            // whatever context they pass.
            if (instance == null) {
                val manager = SdkManager()
                // The application context is stored rather than the caller's context, so an
                // Activity passed in is not held by the singleton.
                val applicationContext = context.applicationContext
                manager.context = applicationContext

                manager.store = PreferenceStore.getInstance(applicationContext)

                manager.helper = NetworkClient.getInstance(applicationContext)

                val cache = w(applicationContext, 2)
                manager.cache = cache

                instance = manager
            }
            return instance!!
        }


        @JvmStatic
        fun log(level: Int, tag: String, message: String) {
            val allowedLevel = 0
            // Any j.d result above allowedLevel returns before anything is written.
            if (j.d(level) > allowedLevel) return
            // The j.d result picks the android.util.Log method, from 1 for error through 5 for
            // verbose; other results write nothing.
            when (j.d(level)) {
                1 -> Log.e(tag, message)
                2 -> Log.w(tag, message)
                3 -> Log.i(tag, message)
                4 -> Log.d(tag, message)
                5 -> Log.v(tag, message)
            }
        }


        @JvmStatic
        fun validateSecretKey() {
            if ("00000000-0000-0000-0000-000000000000".isEmpty()) {
                throw IllegalArgumentException("Secret key cannot be null or empty")
            }
            if (!"00000000-0000-0000-0000-000000000000".matches(Regex("^[a-zA-Z0-9_\\-]+$"))) {
                throw IllegalArgumentException("Secret key contains invalid characters. Only alphanumeric characters, underscores, and hyphens are allowed")
            }

            // Check for common placeholder patterns
            val lowerKey = "00000000-0000-0000-0000-000000000000".lowercase()
            if (lowerKey.contains("test") || lowerKey.contains("example") || lowerKey.contains("placeholder") || lowerKey == "your_secret_key") {
                throw IllegalArgumentException("Secret key appears to be a placeholder or test value. Please use a valid production key")
            }
        }

    }

    /**
     * Expects the instance from getInstance, because it casts context to Application, store to
     * PreferenceStore and cache to w. Each call registers another activity tracker and adds the
     * lifecycle observer again.
     */
    fun initialize(secretKey: String?) {
        val appContext = context as Context
        val application = appContext as Application
        val preferences = store as PreferenceStore
        val delegate = cache as w
        val activityTracker = ActivityLifecycleTracker()
        activityTracker.context = appContext
        activityTracker.preferences = preferences
        activityTracker.sessionHelper = delegate
        application.registerActivityLifecycleCallbacks(activityTracker)

        // Locking on the class makes concurrent initialize calls share one AppLifeCycleManager.
        val lifecycleManager = synchronized(AppLifeCycleManager::class.java) {
            if (AppLifeCycleManager.instance == null) {
                val manager = AppLifeCycleManager()
                manager.initialized = false
                manager.locationRequested = false
                AppLifeCycleManager.instance = manager
            }
            AppLifeCycleManager.instance
        }
        val lifecycleContext = context as Context
        val lifecycleDelegate = cache as w
        lifecycleManager.context = lifecycleContext.applicationContext
        lifecycleManager.locationHelper = lifecycleDelegate
        lifecycleManager.preferences = PreferenceStore.getInstance(lifecycleContext)
        ProcessLifecycleOwner.get().lifecycle.addObserver(lifecycleManager)
        log(6, "AppLifeCycleManager", "App lifecycle observer registered")

        // When h.e returns false, the key is kept under temp_secret_key and the method returns.
        // The device id, init request, STUN lookup and public IP fetch are then all skipped.
        if (!h.e(context as Context)) {
            ((store as PreferenceStore).delegate as PreferenceStore).putString("temp_secret_key", secretKey)
            log(4, "Roam", "Network unavailable during initialization - will retry when network is restored")
            return
        }

        val devicePreferences = store as PreferenceStore
        // The device id is generated only once. If DeviceIdGenerator throws, null is stored, and the check
        // passes again on the next initialize.
        if ((devicePreferences.delegate as PreferenceStore).getString2("device_id") == null) {
            // Generate a new device id if not already set
            val deviceIdFromCache = try {
                DeviceIdGenerator().toString()
            } catch (error: Exception) {
                null
            }

            (devicePreferences.delegate as PreferenceStore).putString("device_id", deviceIdFromCache)
        }

        log(7, "Roam", "SDK Init: Started initialization...")
        Log.v("Roam", "SDK Init: Started initialization...")

        // helper holds the NetworkClient that getInstance assigned.
        val api = helper as NetworkClient


        val initializationCompletion = e(this, 28, secretKey)


        // VALIDATION: Check SDK key first
        if (secretKey == null || secretKey.trim().isEmpty()) {
            log(3, "INVALID_INPUT", "Secret key cannot be null or empty")

        } else if (!h.e(api.context)) {
            log(3, "NETWORK_ERROR", "No network connection available")
        } else {
            // Only exceptions thrown while building or submitting the request are caught here;
            // results that arrive later go to the V completion.
            try {
                api.execute(
                    C(
                        RequestType.INIT, InitRequest(api, secretKey),
                        V(api, secretKey, initializationCompletion, 15, false)
                    )
                )
            } catch (error: Exception) {
                log(3, "GS402", "JSON conversion error")
                log(3, "ApiClient", "initializeSimplifiedSdk: ${error.message}")
            }
        }


        // The STUN lookup runs on its own thread, so the calling thread does not wait for it.
        Thread { detectPublicIpViaStun() }.start()

        fetchPublicIp()
    }



    /**
     * Three adapters are nested: the request's adapter 22 wraps adapter 20, which wraps adapter
     * 19, which holds this manager. When h.e returns false, nothing is sent.
     */
    fun fetchPublicIp() {

        val rawCompletion = com.valnetia.sdk.callback.RoamResultAdapter(19, this)

        val api = NetworkClient.getInstance(context as Context)

        val internalCompletion = com.valnetia.sdk.callback.RoamResultAdapter(20, rawCompletion)


        if (!h.e(api.context)) {
            log(3, "PUBLIC_IP_ERROR", "Failed to fetch public IP: No network connection available")
            return
        }
        api.execute(
            C(
                RequestType.PUBLIC_IP, PublicIpRequest(api),
                com.valnetia.sdk.callback.RoamResultAdapter(22, internalCompletion)
            )
        )

    }



    /**
     * Reads context and store as getInstance sets them. The join blocks the calling thread, which
     * initialize runs separately.
     */
    fun detectPublicIpViaStun() {
        if (!h.e(context as Context)) {
            return
        }

        val stunServer = "stun.l.google.com"

        val stunRequest = byteArrayOf(
            0x00.toByte(), 0x01.toByte(),  // Binding Request (Type)
            0x00.toByte(), 0x00.toByte(),  // Length: 0 bytes (No attributes)
            0x21.toByte(), 0x12.toByte(), 0xA4.toByte(), 0x42.toByte(),  // Magic Cookie (Required)
            0x63.toByte(), 0x6F.toByte(), 0x64.toByte(), 0x65.toByte(),   // Transaction ID
            0x69.toByte(), 0x73.toByte(), 0x66.toByte(), 0x75.toByte(),
            0x6E.toByte(), 0x21.toByte(), 0x21.toByte(), 0x21.toByte()
        )

        // A one-slot array lets the worker thread hand back its result. The slot stays null if the
        // thread does not fill it.
        val result = arrayOfNulls<String>(1)

        val thread = Thread(l(stunServer, stunRequest, result, 9))

        thread.start()

        try {
            // Waits for the lookup to end before the slot is read, so the read sees what the
            // thread wrote.
            thread.join()
        } catch (interrupted: InterruptedException) {
            println("Error: " + interrupted.message)
            // Restores the interrupt flag and returns without storing anything, so an earlier
            // public_ip_ value is kept.
            Thread.currentThread().interrupt()
            return
        }

        // A null result is still written, so public_ip_ is overwritten even when the lookup
        // produced nothing.
        val publicIp = result[0]
        ((store as PreferenceStore).delegate as PreferenceStore)
            .putString("public_ip_", publicIp)
    }

    /**
     * Returns false when the stored secret key is empty, when a.F fails, or when sdk_tracking is
     * already true; otherwise it returns true. The two permission checks after that only log and
     * never change the result.
     */
    fun startTracking(listener: TrackingCallback?): Boolean {
        log(7, "Roam", "Checking location permission status...")
        log(7, "Roam", "Attempting to start tracking...")

        // Check if SDK is initialized (secret key exists)
        val secretKey = (store as PreferenceStore).getSecretKey()
        if (TextUtils.isEmpty(secretKey)) {
            log(3, "Roam: ", "SDK Not Initialized - Please call Roam.initialize before using the SDK")
            Analytics.trackEvent(CommonEventTypes.echo_error, null)
            return false
        }

        val appContext = context as Context
        if (!com.google.android.gms.common.wrappers.a.F(appContext)) {
            log(3, "Roam", "Error: Location Permission Denied - Cannot start tracking")
            log(3, "GS408", "Location services error or permissions not granted")
            Analytics.trackEvent(CommonEventTypes.echo_error, null)
            return false
        }

        // sdk_tracking is read from the store of the instance that D returns, and only when M is
        // true; otherwise tracking counts as not started.
        if (true == (if (com.google.firebase.a.M())
                ((com.google.firebase.a.D().store as PreferenceStore).delegate as PreferenceStore)
                    .getBoolean2("sdk_tracking")
            else false)
        ) {
            log(4, "Roam", "Warning: Tracking already started")
            return false
        }

        if (com.google.android.gms.common.wrappers.a.l0(appContext)) {
            log(4, "Roam", "Warning: Location Permission Not Granted - Only FOREGROUND granted")
        }

        // This logs only when l0 holds and the device is below API 29 or already has background
        // location; on API 29 and later background location is a separate runtime permission.
        if (com.google.android.gms.common.wrappers.a.l0(appContext) && (Build.VERSION.SDK_INT < 29
                    || ContextCompat.checkSelfPermission(appContext, "android.permission.ACCESS_BACKGROUND_LOCATION") == PackageManager.PERMISSION_GRANTED)
        ) {
            log(6, "Roam", "Success: Location Permission Granted - [FOREGROUND + BACKGROUND]")
        }

        return true
    }





    /**
     * Depth-first visit that adds the node to the result list after all of its dependencies.
     * Throws if the graph contains a cycle.
     */
    fun visitDependency(node: Any?, resultList: ArrayList<Any?>, visitedList: HashSet<Any?>) {
        // A node that is already in the result returns at once, so shared dependencies are added
        // only once. For example, if A and B both depend on C, C appears a single time.
        if (resultList.contains(node)) {
            return
        }
        // visitedList holds only the nodes on the current path. Given A to B and B to A, visiting
        // A marks A and then B, and finding A again throws.
        if (visitedList.contains(node)) {
            throw RuntimeException("This graph contains cyclic dependencies")
        } else {
            visitedList.add(node)

            // helper must be a SimpleArrayMap from a node to an ArrayList of its dependencies,
            // which only the int constructor with a value other than 6 provides. A node missing
            // from the map is a leaf.
            val children = (helper as SimpleArrayMap<Any?, Any?>).get(node) as ArrayList<Any?>?
            if (children != null) {
                for (child in children) {
                    visitDependency(child, resultList, visitedList)
                }
            }

            visitedList.remove(node)
            // Removing the node before appending it keeps the post-order. With A to B and B to C,
            // visiting A yields C, B, A.
            resultList.add(node)
        }

    }






    /**
     * Catches OutOfMemoryError as well as Exception, so a failure while quitting the thread or
     * queuing the task is logged instead of thrown on Retrofit's callback thread.
     */
    override fun onFailure(call: Call<Any?>, t: Throwable) {
        try {
            (context as HandlerThread).quit()
            ThreadPoolProvider.instance.execute(androidx.work.impl.b(this, helper as Handler, t, cache as List<*>))
        } catch (error: OutOfMemoryError) {
            Log.e("SdkManager", "onFailure: ${error.message}", t)
        } catch (error: Exception) {
            Log.e("SdkManager", "onFailure: ${error.message}", t)
        }
    }

    override fun onResponse(call: Call<Any?>, response: Response<Any?>) {
        // These casts run before the try, so a store or context of the wrong type throws straight
        // to the caller.
        val worker = store as SendShortFormVideoMetricsWorker
        val handlerThread = context as HandlerThread
        try {
            handlerThread.quit()
            ThreadPoolProvider.instance.execute(ResponseTask(this, helper as Handler, response, cache as List<*>))
        } catch (error: OutOfMemoryError) {
            return
        } catch (error: Exception) {
            return
        } finally {

            // The finally block runs on every path, including the early returns, so the latch is
            // always counted down and a thread waiting on it is released. Calling quit a second
            // time has no further effect on the HandlerThread.
            handlerThread.quit()
            worker.latch.countDown()
        }
    }



}
