package com.valnetia.sdk

import android.app.Application
import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.text.TextUtils
import android.util.Log
import android.util.SparseArray
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem

import androidx.appcompat.app.V
import androidx.appcompat.view.menu.n
import androidx.appcompat.view.menu.u
import androidx.appcompat.widget.C
import androidx.appcompat.widget.w
import androidx.collection.k
import androidx.constraintlayout.solver.j
import androidx.emoji2.text.l
import androidx.emoji2.text.v
import androidx.emoji2.text.y
import androidx.lifecycle.K
import androidx.lifecycle.U
import androidx.lifecycle.Z
import androidx.lifecycle.a0
import androidx.lifecycle.b0
import androidx.lifecycle.c0

import com.obrazo.sdk.utils.ThreadPoolProvider
import com.obrazo.sdk.workers.ResponseTask
import com.obrazo.sdk.workers.SendShortFormVideoMetricsWorker
import com.google.android.gms.dynamite.h
import com.google.android.gms.internal.appset.e
import com.google.android.gms.internal.measurement.B1
import com.google.android.gms.internal.measurement.U3
import com.google.android.gms.internal.measurement.X0
import com.google.android.gms.internal.measurement.f1
import com.google.android.gms.internal.measurement.o
import com.google.android.gms.internal.measurement.p
import com.google.android.gms.measurement.internal.S
import com.google.android.gms.measurement.internal.d0
import com.valnetia.sdk.core.device.ActivityLifecycleTracker
import com.valnetia.sdk.core.device.AppLifecycleManager
import com.valnetia.sdk.core.device.DeviceInfo
import com.valnetia.sdk.models.DeviceModels
import com.valnetia.sdk.networking.ApiClient
import com.valnetia.sdk.networking.Endpoint
import com.valnetia.sdk.networking.InitRequest
import com.valnetia.sdk.networking.PublicIpRequest
import com.valnetia.sdk.persistence.PreferenceStore
import com.valnetia.sdk.util.UniqueId

import java.nio.ByteBuffer
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet

import org.velrolia.klara.common.TrackingCallback
import org.velrolia.lib.analytics.Analytics
import org.velrolia.lib.analytics.CommonEventTypes
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The four untyped slots mean different things depending on which constructor built the object, so
 * every method's casts must match the constructor used. For example, resolve expects cache to be a
 * HashMap, while onResponse expects cache to be a List.
 */
class SdkManager : Callback<Any?> {
    @JvmField
    var store: Any? = null

    @JvmField
    var helper: Any? = null
    @JvmField
    var cache: Any? = null
    @JvmField
    var context: Any? = null

    constructor()

    constructor(type: Int) {
        when (type) {
            6 -> {
                this.context = androidx.collection.f<Any?, Any?>(0)
                this.helper = SparseArray<Any?>()
                this.cache = androidx.collection.h<Any?>()
                this.store = androidx.collection.f<Any?, Any?>(0)
            }
            8 -> {
                val interpreter = e(21)
                this.context = interpreter
                // The root scope has no parent. helper is a child of it, so names defined in
                // globals stay visible to the child through resolve and isDefined.
                val globals = SdkManager(null, interpreter)
                this.cache = globals
                this.helper = globals.createChild()
                val requireHandler = B1(4)
                this.store = requireHandler
                // "require" and "runtime.counter" go into the root scope, so a lookup from any
                // descendant scope that doesn't shadow them finds them.
                globals.setValue("require", U3(requireHandler))
                val platform = com.google.android.gms.internal.measurement.c0.a
                (requireHandler.b as HashMap<String, Any?>)["internal.platform"] = platform
                globals.setValue("runtime.counter", com.google.android.gms.internal.measurement.h(0.0))
            }
            else -> {
                this.context = androidx.constraintlayout.solver.f<Any?>(10)
                this.helper = k<Any?, Any?>(0)
                this.cache = ArrayList<Any?>()
                this.store = HashSet<Any?>()
            }
        }
    }

    /**
     * Scope constructor. context is the enclosing scope (null for the root), cache holds this
     * scope's variables, and names present in store are never written by setValue or
     * defineIfAbsent.
     */
    constructor(parent: SdkManager?, helper: e) {
        this.context = parent
        this.helper = helper
        this.cache = HashMap<Any, Any>()
        this.store = HashMap<Any, Any>()
    }


    companion object {

        @JvmField
        var instance: SdkManager? = null

        /**
         * Synchronized so that concurrent first calls build exactly one instance. Later calls
         * ignore the passed context and return the existing instance.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): SdkManager {
            if (instance == null) {
                val manager = SdkManager()
                // Only the application context is kept, so the singleton never holds on to an
                // Activity.
                val applicationContext = context.applicationContext
                manager.context = applicationContext

                manager.store = PreferenceStore.getInstance(applicationContext)

                manager.helper = ApiClient.getInstance(applicationContext)

                val cache = w(applicationContext, 2)
                manager.cache = cache

                instance = manager
            }
            return instance!!
        }


        @JvmStatic
        fun log(level: Int, tag: String, message: String) {
            val allowedLevel = 0
            if (j.d(level) > allowedLevel) return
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
     * Each metadata entry gets two chars in helper, enough for a surrogate pair. For example, 3
     * entries give a CharArray of 6, and entry i starts at index i * 2.
     */
    constructor(typeface: Typeface, metadataList: androidx.emoji2.text.flatbuffer.b) {

        this.store = typeface

        this.context = metadataList

        cache = v(1024)

        // The vector length is the int at the start of the vector's data, which is found by
        // following the relative offset stored at the field. An absent field yields 0, meaning no
        // entries.
        val sizeOffset = metadataList.b(6)
        val size = if (sizeOffset != 0) {
            val vectorOffset = sizeOffset + metadataList.a
            val vectorStart = (metadataList.d as ByteBuffer).getInt(vectorOffset) + vectorOffset
            (metadataList.d as ByteBuffer).getInt(vectorStart)
        } else {
            0
        }

        this.helper = CharArray(size * 2)

        val listOffset = metadataList.b(6)
        val listStart = if (listOffset != 0) {
            val vectorOffset = listOffset + metadataList.a
            val vectorStart = (metadataList.d as ByteBuffer).getInt(vectorOffset) + vectorOffset
            (metadataList.d as ByteBuffer).getInt(vectorStart)
        } else {
            0
        }

        for (i in 0 until listStart) {
            val meta = y(this, i)
            val codepointTable = meta.b()
            val codepointOffset = codepointTable.b(4)
            val rawCodepoint = if (codepointOffset != 0) (codepointTable.d as ByteBuffer).getInt(codepointOffset + codepointTable.a) else 0

            Character.toChars(rawCodepoint, helper as CharArray, i * 2)

            val lengthTable = meta.b()
            val lengthOffset = lengthTable.b(16)
            val codepointsLength = if (lengthOffset != 0) {
                val vectorOffset = lengthOffset + lengthTable.a
                val vectorStart = (lengthTable.d as ByteBuffer).getInt(vectorOffset) + vectorOffset
                (lengthTable.d as ByteBuffer).getInt(vectorStart)
            } else {
                0
            }

            com.google.android.gms.common.wrappers.a.p(codepointsLength > 0, "invalid metadata codepoint length")

            val endTable = meta.b()
            val endOffset = endTable.b(16)
            val end = if (endOffset != 0) {
                val vectorOffset = endOffset + endTable.a
                val vectorStart = (endTable.d as ByteBuffer).getInt(vectorOffset) + vectorOffset
                (endTable.d as ByteBuffer).getInt(vectorStart)
            } else {
                0
            }

            (cache as v).a(meta, 0, end - 1)
        }

    }

    constructor(store: c0, factory: a0, defaultExtras: androidx.lifecycle.viewmodel.b) {
        this.context = store
        this.helper = factory
        this.cache = defaultExtras

        this.store = com.google.firebase.heartbeatinfo.e(11)

    }

    /**
     * The lookup and the create-and-store run under one lock on store, so two callers asking for
     * the same key cannot each create and store their own instance.
     */
    fun getViewModel(modelClass: kotlin.jvm.internal.d, key: String): Z {
        var viewModel: Z?
        synchronized(store as com.google.firebase.heartbeatinfo.e) {
            val viewModelStore = context as c0
            viewModel = viewModelStore.a.get(key) as Z?
            if (modelClass.b(viewModel)) {
                val factory = helper as a0
                if (factory is U) {
                    viewModel!!
                }
            } else {
                val mutableExtras = androidx.lifecycle.viewmodel.c(cache as androidx.lifecycle.viewmodel.b)
                val viewModelKey = b0.b
                mutableExtras.a_3.put(viewModelKey, key)
                val factory = helper as a0
                // A factory lacking a newer create overload throws AbstractMethodError at call
                // time. The code then tries the next older overload, down to the class-only one.
                val newViewModel: Z = try {
                    factory.k(modelClass, mutableExtras)
                } catch (error: AbstractMethodError) {
                    try {
                        factory.d(modelClass.a(), mutableExtras)
                    } catch (error1: AbstractMethodError) {
                        factory.a(modelClass.a())
                    }
                }
                viewModel = newViewModel

                // Storing replaces any instance already held under this key, and a() is then
                // called on the displaced one.
                val previousViewModel = (context as c0).a.put(key, newViewModel) as Z?

                previousViewModel?.a()
            }
        }
        return viewModel as Z
    }

    fun initialize(secretKey: String?) {
        val appContext = context as Context
        val application = appContext as Application
        val preferences = store as PreferenceStore
        val delegate = cache as w
        val activityTracker = ActivityLifecycleTracker()
        activityTracker.type = 0
        activityTracker.context = appContext
        activityTracker.preferences = preferences
        activityTracker.delegate = delegate
        // Lifecycle callbacks are registered before the network check, so they stay active even
        // when initialization returns early offline.
        application.registerActivityLifecycleCallbacks(activityTracker)

        val lifecycleManager = synchronized(AppLifecycleManager::class.java) {
            if (AppLifecycleManager.instance == null) {
                val manager = AppLifecycleManager()
                manager.foreground = false
                manager.background = false
                AppLifecycleManager.instance = manager
            }
            AppLifecycleManager.instance
        }
        val lifecycleContext = context as Context
        val lifecycleDelegate = cache as w
        lifecycleManager.context = lifecycleContext.applicationContext
        lifecycleManager.delegate = lifecycleDelegate
        lifecycleManager.preferences = PreferenceStore.getInstance(lifecycleContext)
        K.i_2.f.a(lifecycleManager)
        log(6, "AppLifeCycleManager", "App lifecycle observer registered")

        // When offline, the key is parked under "temp_secret_key" and nothing else runs: no device
        // id, no init request, and no IP lookups.
        if (!h.e(context as Context)) {
            ((store as PreferenceStore).preferences as PreferenceStore).putString("temp_secret_key", secretKey)
            log(4, "Roam", "Network unavailable during initialization - will retry when network is restored")
            return
        }

        val devicePreferences = store as PreferenceStore
        // The device id is generated only once. If UniqueId throws, null is stored, and the check
        // passes again on the next initialize.
        if ((devicePreferences.preferences as PreferenceStore).getString("device_id") == null) {
            val deviceModel = DeviceModels.current
            // Generate a new device id if not already set
            val deviceIdFromCache = try {
                UniqueId().toString()
            } catch (error: Exception) {
                null
            }

            (devicePreferences.preferences as PreferenceStore).putString("device_id", deviceIdFromCache)
        }

        log(7, "Roam", "SDK Init: Started initialization...")
        Log.v("Roam", "SDK Init: Started initialization...")

        val api = helper as ApiClient


        val initializationCompletion = e(this, 28, secretKey)


        // VALIDATION: Check SDK key first
        if (secretKey == null || secretKey.trim().isEmpty()) {
            log(3, "INVALID_INPUT", "Secret key cannot be null or empty")

        } else if (!h.e(api.context)) {
            log(3, "NETWORK_ERROR", "No network connection available")
        } else {
            try {
                api.enqueue(
                    C(
                        Endpoint.INIT, InitRequest(api, secretKey),
                        V(api, secretKey, initializationCompletion, 15, false)
                    )
                )
            } catch (error: Exception) {
                log(3, "GS402", "JSON conversion error")
                log(3, "ApiClient", "initializeSimplifiedSdk: ${error.message}")
            }
        }


        // This call blocks the calling thread until the STUN worker thread finishes.
        detectPublicIpViaStun()

        fetchPublicIp()
    }



    fun fetchPublicIp() {

        val rawCompletion = com.google.android.gms.internal.appset.h(19, this)

        val deviceInfo = DeviceInfo.current

        val api = ApiClient.getInstance(context as Context)

        val internalCompletion = com.google.android.gms.internal.appset.h(20, rawCompletion)


        // With no network, this returns without passing anything to the completion chain.
        if (!h.e(api.context)) {
            log(3, "PUBLIC_IP_ERROR", "Failed to fetch public IP: No network connection available")
            return
        }
        api.enqueue(
            C(
                Endpoint.PUBLIC_IP, PublicIpRequest(api),
                com.google.android.gms.internal.appset.h(22, internalCompletion)
            )
        )

    }



    fun detectPublicIpViaStun() {
        if (!h.e(context as Context)) {
            return
        }

        val deviceInfo = DeviceInfo.current

        val stunServer = "stun.l.google.com"

        // A 20-byte header: 2 type bytes, 2 length bytes, the 4-byte magic cookie, then a 12-byte
        // transaction id.
        val stunRequest = byteArrayOf(
            0x00.toByte(), 0x01.toByte(),  // Binding Request (Type)
            0x00.toByte(), 0x00.toByte(),  // Length: 0 bytes (No attributes)
            0x21.toByte(), 0x12.toByte(), 0xA4.toByte(), 0x42.toByte(),  // Magic Cookie (Required)
            0x63.toByte(), 0x6F.toByte(), 0x64.toByte(), 0x65.toByte(),   // Transaction ID
            0x69.toByte(), 0x73.toByte(), 0x66.toByte(), 0x75.toByte()
        )

        // The single-element array lets the worker hand its result back. If the worker sets
        // nothing, null is what gets written to "public_ip_".
        val result = arrayOfNulls<String>(1)

        val thread = Thread(l(stunServer, stunRequest, result, 9))

        thread.start()

        try {
            // Joining before reading result[0] makes sure the worker's write is complete and
            // visible to this thread.
            thread.join()
        } catch (interrupted: InterruptedException) {
            println("Error: " + interrupted.message)
        }

        val publicIp = result[0]
        ((store as PreferenceStore).preferences as PreferenceStore)
            .putString("public_ip_", publicIp)
    }

    fun startTracking(listener: TrackingCallback?): Boolean {
        log(7, "Roam", "Checking location permission status...")
        log(7, "Roam", "Attempting to start tracking...")

        // Check if SDK is initialized (secret key exists)
        val secretKey = (store as PreferenceStore).getSecretKey()
        // The checks run in this order: missing key, missing permission, already tracking. Each
        // failure returns false before later checks or log lines run.
        if (TextUtils.isEmpty(secretKey)) {
            log(3, "Roam: ", "SDK Not Initialized - Please call Roam.initialize before using the SDK")
            Analytics.logEvent(CommonEventTypes.echo_error, null)
            return false
        }

        val appContext = context as Context
        if (!com.google.android.gms.common.wrappers.a.F(appContext)) {
            log(3, "Roam", "Error: Location Permission Denied - Cannot start tracking")
            log(3, "GS408", "Location services error or permissions not granted")
            Analytics.logEvent(CommonEventTypes.echo_error, null)
            return false
        }

        // Returns false while "sdk_tracking" is true, so a repeated call does not report a second
        // start.
        if (true == (if (com.google.firebase.a.M())
                ((com.google.firebase.a.D().store as PreferenceStore).preferences as PreferenceStore)
                    .getBoolean("sdk_tracking")
            else false)
        ) {
            log(4, "Roam", "Warning: Tracking already started")
            return false
        }

        if (com.google.android.gms.common.wrappers.a.l0(appContext)) {
            log(4, "Roam", "Warning: Location Permission Not Granted - Only FOREGROUND granted")
        }

        // Background location became a separate permission in API 29. Below it, the foreground
        // grant also covers background access.
        if (com.google.android.gms.common.wrappers.a.l0(appContext) && (Build.VERSION.SDK_INT < 29
                    || androidx.core.app.h.a(appContext, "android.permission.ACCESS_BACKGROUND_LOCATION") == 0)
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
        // resultList doubles as the finished set: a node reached again by another path is skipped,
        // not treated as a cycle. For example, with a→b, a→c and b→c, visiting a yields c, b, a.
        if (resultList.contains(node)) {
            return
        }
        if (visitedList.contains(node)) {
            throw RuntimeException("This graph contains cyclic dependencies")
        } else {
            visitedList.add(node)

            val children = (helper as k<Any?, Any?>).get(node) as ArrayList<Any?>?
            if (children != null) {
                for (child in children) {
                    visitDependency(child, resultList, visitedList)
                }
            }

            // visitedList holds only the current path. Removing the node here means only a
            // back-edge to a node still on the path counts as a cycle.
            visitedList.remove(node)
            resultList.add(node)
        }

    }





    /**
     * Wrappers are matched by identity and reused, so one mode always maps to one wrapper. Entries
     * are only ever added here.
     */
    fun getActionModeWrapper(mode: androidx.appcompat.view.a): androidx.appcompat.view.e {
        val wrappers = cache as ArrayList<Any?>
        for (i in wrappers.indices) {
            val wrapper = wrappers[i] as androidx.appcompat.view.e?
            if (wrapper != null && wrapper.b === mode) {
                return wrapper
            }
        }
        val wrapper = androidx.appcompat.view.e(context as Context, mode)
        wrappers.add(wrapper)
        return wrapper
    }

    fun onActionItemClicked2(mode: androidx.appcompat.view.a, item: MenuItem): Boolean {
        val wrapper = getActionModeWrapper(mode)
        return (helper as ActionMode.Callback).onActionItemClicked(wrapper, u(context as Context, item as androidx.core.internal.view.a))
    }

    fun onCreateActionMode2(mode: androidx.appcompat.view.a, menu: n): Boolean {
        val wrapper = getActionModeWrapper(mode)
        val menus = store as k<Any?, Any?>
        // One menu wrapper is cached per menu, so repeated calls for the same menu hand the
        // callback the same wrapper.
        var menuWrapper: Menu? = menus.get(menu) as Menu?
        if (menuWrapper == null) {
            menuWrapper = androidx.appcompat.view.menu.C(context as Context, menu)
            menus.put(menu, menuWrapper)
        }
        return (helper as ActionMode.Callback).onCreateActionMode(wrapper, menuWrapper)
    }


    /**
     * Loads only once per instance, while cache is null. After a load or save, cache is returned
     * as is.
     */
    fun loadBundle(): Bundle? {
        if (cache == null) {
            val preferences = store as S
            val persistedState = preferences.n().getString(context as String?, null)
            if (persistedState != null) {
                val state = Bundle()
                try {
                    // Each entry looks like {"n":"count","t":"l","v":"5"}, with the value kept as
                    // a string and parsed by type.
                    val statePersistenceJson = JSONArray(persistedState)
                    for (i in 0 until statePersistenceJson.length()) {
                        // A malformed entry or unparsable number drops only that entry; the rest
                        // still load.
                        try {
                            val valueJson = statePersistenceJson.getJSONObject(i)
                            val name = valueJson.getString("n")
                            val type = valueJson.getString("t")
                            when (type) {
                                "s" -> state.putString(name, valueJson.getString("v"))
                                "l" -> state.putLong(name, java.lang.Long.valueOf(valueJson.getString("v"))!!)
                                "d" -> state.putDouble(name, java.lang.Double.valueOf(valueJson.getString("v")))
                                else -> {
                                    val logger = (preferences.a_3 as d0).i
                                    d0.k(logger)
                                    logger.f.b(type, "Unrecognized persisted bundle type. Type")
                                }
                            }
                        } catch (e: JSONException) {
                            val logger = (preferences.a_3 as d0).i
                            d0.k(logger)
                            logger.f.a("Error reading value from SharedPreferences. Value dropped")
                        } catch (e: NumberFormatException) {
                            val logger = (preferences.a_3 as d0).i
                            d0.k(logger)
                            logger.f.a("Error reading value from SharedPreferences. Value dropped")
                        }

                    }
                    // A valid but empty array gives an empty Bundle, not the helper default.
                    cache = state
                } catch (e: JSONException) {
                    val logger = (preferences.a_3 as d0).i
                    d0.k(logger)
                    logger.f.a("Error loading bundle from SharedPreferences. Values will be lost")
                }

            }
            // Falls back to helper when nothing is persisted or the whole array fails to parse.
            if (cache == null) {
                cache = helper as Bundle?
            }
        }
        return cache as Bundle?
    }

    fun evaluateStatements(scope: SdkManager, vararg statements: X0): o {
        // With no statements, o.i3 is returned. Otherwise the result of the last statement is
        // returned.
        var result: o = o.i3
        for (i in statements) {
            result = f1.d(i)
            f1.q(cache as SdkManager)
            // Results of type p or n are evaluated once more in scope before moving on.
            if (result is p || result is com.google.android.gms.internal.measurement.n)
                result = (context as e).G(scope, result)
        }
        return result
    }

    fun evaluateValue(param: o): o {
        return (helper as e).G(this, param)
    }

    fun saveBundle(bundle: Bundle?) {
        var bundle = bundle
        // A null bundle is treated as empty, which removes the stored key.
        if (bundle == null)
        // Delete the persisted bundle if the state bundle is null or empty.
            bundle = Bundle()
        // Write the bundle to SharedPreferences in JSON format.
        val preferences = store as S
        val bundleStateEditor = preferences.n().edit()
        val preferenceKey = context as String?
        if (bundle.size() == 0) {
            bundleStateEditor.remove(preferenceKey)
        } else {
            val entryJsonArray = JSONArray()
            for (key in bundle.keySet()) {
                // Null values are skipped.
                val objectValue = bundle.get(key) ?: continue
                try {
                    val entryJsonObject = JSONObject()
                    entryJsonObject.put("n", key)
                    entryJsonObject.put("v", objectValue.toString())
                    // Only String, Long and Double are persisted. Other types, including Integer,
                    // are logged and skipped.
                    if (objectValue is String) {
                        entryJsonObject.put("t", "s")
                    } else if (objectValue is Long) {
                        entryJsonObject.put("t", "l")
                    } else if (objectValue is Double) {
                        entryJsonObject.put("t", "d")
                    } else {
                        val logger = (preferences.a_3 as d0).i
                        d0.k(logger)
                        logger.f.b(objectValue.javaClass, "Cannot serialize bundle value to SharedPreferences. Type")
                        continue
                    }
                    entryJsonArray.put(entryJsonObject)
                } catch (e: JSONException) {
                    val logger = (preferences.a_3 as d0).i
                    d0.k(logger)
                    logger.f.b(e, "Cannot serialize bundle value to SharedPreferences")
                }

            }
            bundleStateEditor.putString(preferenceKey, entryJsonArray.toString())
        }
        bundleStateEditor.apply()
        // cache takes the bundle as given, so values skipped above still appear in memory until
        // the next load from a fresh instance.
        cache = bundle
    }

    fun evaluateBlock(elements: com.google.android.gms.internal.measurement.e): o {
        val iterator = elements.q()
        var lastResult: o = o.i3
        while (iterator.hasNext()) {
            val statement = elements.o(iterator.next() as Int)
            lastResult = (helper as e).G(this, statement)
            // The first g result stops the block and is returned as is.
            if (lastResult is com.google.android.gms.internal.measurement.g)
                break
        }
        return lastResult
    }

    /**
     * Walks outward through parent scopes and throws if no scope defines the name.
     */
    fun resolve(name: String): o {
        val values = cache as HashMap<String, o>
        if (values.containsKey(name))
            return values[name]!!

        return if (context != null) {
            (context as SdkManager).resolve(name)
        } else
            throw IllegalArgumentException(name + " is not defined")
    }

    /**
     * Only store is checked, not parent scopes, so the value is defined locally and shadows any
     * parent binding. A null value removes the local binding.
     */
    fun defineIfAbsent(name: String, value: o?) {
        val locals = store as Map<String, *>
        if (locals.containsKey(name))
            return
        if (value == null)
            (cache as HashMap<String, o?>).remove(name)
        else
            (cache as HashMap<String, o?>)[name] = value
    }

    fun setValue(name: String, value: o?) {
        val values = cache as HashMap<String, o?>
        // Assigns to the nearest enclosing scope that already defines the name. If no scope
        // defines it, the name is defined in this scope.
        if (!values.containsKey(name)) {
            val parent = context as SdkManager?
            if (parent != null && parent.isDefined(name)) {
                parent.setValue(name, value)
                return
            }
        }
        val locals = store as Map<String, *>
        // A name present in store is left unchanged, silently.
        if (locals.containsKey(name))
            return
        // The default is to define a variable locally.
        if (value == null)
            (cache as HashMap<String, o?>).remove(name)
        else
            (cache as HashMap<String, o?>)[name] = value
    }

    fun isDefined(name: String): Boolean {
        return if ((cache as HashMap<String, o>).containsKey(name))
            true
        else if (context != null) {
            (context as SdkManager).isDefined(name)
        } else
            false
    }

    fun createChild(): SdkManager {
        return SdkManager(this, helper as e)
    }

    override fun onFailure(call: Call<Any?>, t: Throwable) {
        try {
            (context as HandlerThread).quit()
            ThreadPoolProvider.instance.execute(androidx.work.impl.b(this, helper as Handler, t, cache as List<*>))
        } catch (error: OutOfMemoryError) {

        } catch (error: Exception) {

        }
    }

    override fun onResponse(call: Call<Any?>, response: Response<Any?>) {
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

            // quit runs again in finally so the thread stops even if the try block threw before
            // reaching it. The countDown releases the waiter on every path, including the early
            // returns.
            handlerThread.quit()
            worker.latch.countDown()
        }
    }



}
