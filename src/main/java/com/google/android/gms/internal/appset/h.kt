/*
 * Groups many unrelated callback interfaces into one class whose behaviour depends on two
 * constructor values: an integer selector a_3 and a target object b_3. Most callbacks cast b_3 to
 * the type they need, so an instance only works for the callbacks that match what it was built
 * with, and any other pairing fails with ClassCastException. Where several roles share one method
 * (b, d, f, i, n), a_3 picks the branch. Location calls build a LocationRequest through o and
 * forward it to a FusedLocationProviderClient, and the session methods s, u and v read and update
 * stored preferences before logging session events.
 */
package com.google.android.gms.internal.appset

import android.app.ActivityManager
import android.app.PendingIntent
import android.app.Service
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.Network
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.text.TextUtils
import android.view.View

import androidx.core.view.O
import androidx.core.view.accessibility.q
import androidx.core.view.p
import androidx.core.view.x0

import com.google.android.gms.common.api.internal.l
import com.google.android.gms.common.internal.t
import com.google.android.gms.internal.location.E
import com.google.android.gms.internal.location.r
import com.google.android.gms.internal.measurement.E3
import com.google.android.gms.internal.measurement.X2
import com.google.android.gms.internal.measurement.Y2
import com.google.android.gms.internal.measurement.e1
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LastLocationRequest
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.measurement.internal.A0
import com.google.android.gms.measurement.internal.G
import com.google.android.gms.measurement.internal.I
import com.google.android.gms.measurement.internal.Y
import com.google.android.gms.measurement.internal.Y0
import com.google.android.gms.measurement.internal.d0
import com.google.android.gms.measurement.internal.h1
import com.google.android.gms.measurement.internal.j0
import com.google.android.gms.measurement.internal.y
import com.google.android.gms.tasks.v
import com.google.android.material.behavior.SwipeDismissBehavior
import com.google.gson.Gson

import de.pellatec.truth.F0
import de.pellatec.truth.S
import de.pellatec.truth.X
import de.pellatec.truth.m1
import de.pellatec.truth.n
import de.pellatec.truth.s
import de.pellatec.truth.s1

import java.io.IOException
import java.net.Inet4Address
import java.net.Inet6Address
import java.net.InetAddress
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.ExecutorService

import okhttp3.Dns
import okhttp3.ResponseBody

import org.velrolia.klara.common.KlaraAppBarLayout
import org.json.JSONException
import org.json.JSONObject

import retrofit2.Response

/**
 * Callback adapter serving several listener roles. [a_3] selects the behaviour where several
 * roles share one method, [b_3] is the object the callbacks work on.
 */
class h(@JvmField val a_3: Int, @JvmField val b_3: Any?) :
    com.google.android.gms.tasks.c<Any?, Any?>,
    l<Any?, Any?>,
    h1,
    com.google.android.gms.tasks.h<Void>,
    p,
    q,
    com.google.android.material.button.a,
    com.valnetia.sdk.callback.a,
    Dns,
    s,
    m1,
    io.reactivex.functions.f<Any?> {

    /**
     * Selector 13 is not 0, so n takes its list branch and completes with a copy of this list.
     */
    constructor(list: List<*>) : this(13, list)

    /**
     * Selector 27 with an empty CopyOnWriteArraySet as target, which allows concurrent reads and
     * writes while it is being iterated.
     */
    constructor() : this(27, CopyOnWriteArraySet<Any?>())

    /**
     * Selector 28 with an s1 built from all-null arguments; a() hands that object back.
     */
    constructor(s: String) : this(
        28,
        s1(
            null, null, null, null, null, null, null, null, null, null, null,
            null, null, null, null, null, null, null, null, null, null, null,
        ),
    ) {
        CopyOnWriteArraySet<Any?>()
    }

    /**
     * Only a null or empty origin is accepted, and any other origin throws before anything is
     * logged. The bundle then goes to p as an "_err" event with origin "auto" and the current
     * wall-clock time. b_3 is cast before the origin check, so a wrong target fails even for a
     * non-empty origin.
     */
    override fun a(bundle: Bundle, origin: String?) {
        val empty = TextUtils.isEmpty(origin)
        val analytics = b_3 as A0
        if (!empty) {
            throw IllegalStateException("Unexpected call on client side")
        }
        analytics.p("auto", "_err", bundle, true, true, System.currentTimeMillis())
    }

    /**
     * The emitted value is ignored; each emission just runs the stored action.
     */
    override fun accept(value: Any?) {
        (b_3 as io.reactivex.functions.a).run()
    }

    /**
     * Selector 1 asks the client for the last location using the stored LastLocationRequest. Any
     * other selector treats b_3 as a Location and writes it into a parcel for the bound service.
     */
    override fun b(client: Any?, completionSource: Any?) {
        val source = completionSource as com.google.android.gms.tasks.m<Any?>
        val locationClient = client as r
        when (a_3) {
            1 -> {
                locationClient.E(b_3 as LastLocationRequest, source)
                return
            }
            else -> {
                val supported = locationClient.D(com.google.android.gms.location.p.d)
                val location = b_3 as Location
                // When the feature check passes, a callback binder travels with the location, so
                // the completion source is settled by the service's reply. Otherwise the location
                // is sent on its own and the source is completed at once.
                if (supported) {
                    val service = locationClient.t() as E
                    // The callback wraps the completion source, so the task finishes only when the
                    // service answers.
                    val callback = com.google.android.gms.internal.location.l(null, source)
                    val parcel = service.d()
                    com.google.android.gms.internal.location.f.b(parcel, location)
                    parcel.writeStrongBinder(callback)
                    service.z(parcel, 85)
                } else {
                    val service = locationClient.t() as E
                    val parcel = service.d()
                    com.google.android.gms.internal.location.f.b(parcel, location)
                    service.z(parcel, 13)
                    // With no reply path, the task is marked successful with null right after
                    // sending.
                    source.a(null)
                }
                return
            }
        }
    }

    override fun c(arg: n): Any = Unit

    /**
     * Selector 21 passes the error, serialized to JSON with Gson, to a static b call under a fixed
     * tag. Other selectors treat b_3 as another h and use its r, which records a PUBLIC_IP_ERROR
     * entry.
     */
    override fun d(error: com.valnetia.sdk.models.c) {
        when (a_3) {
            21 -> com.valnetia.sdk.b.b(3, "Roam", Gson().toJson(error))
            else -> (b_3 as h).r(error)
        }
    }

    /**
     * Converts params through o and registers the callback, with updates delivered on the given
     * looper.
     */
    override fun e(
        params: X,
        callback: com.obrazo.sdk.utils.location.LocationUpdateCallback,
        looper: Looper,
    ): com.google.android.gms.tasks.l<*> {
        val request = this.o(params)
        return (b_3 as FusedLocationProviderClient).requestLocationUpdates(request, callback, looper)
    }

    /**
     * Selector 21 hands the error to e1.h. Other selectors share d's fallback into the outer h's
     * r.
     */
    override fun f(error: com.valnetia.sdk.models.c) {
        when (a_3) {
            21 -> e1.h(error)
            else -> (b_3 as h).r(error)
        }
    }

    override fun g(location: Location, arg: F0): Any = Unit

    override fun getLastLocation(): com.google.android.gms.tasks.l<*> =
        (b_3 as FusedLocationProviderClient).lastLocation

    /**
     * Acts only when w(view) is true on the behaviour. The view is then moved a full width
     * sideways and made fully transparent, and true tells the caller the swipe was handled.
     */
    override fun h(view: View): Boolean {
        val behavior = b_3 as SwipeDismissBehavior<View>
        if (behavior.w(view)) {
            // Layout direction 1 is View's right-to-left value.
            val rtl = view.layoutDirection == 1
            // Direction 0 on RTL or direction 1 on LTR gives -width, so a 300 px wide view moves
            // to -300. Every other combination moves it to +300.
            val direction = behavior.d_2
            // Slide the view out of sight on the side it was swiped to
            O.k(view, if (direction == 0 && rtl || direction == 1 && !rtl) -view.width else view.width)
            view.alpha = 0.0f
            return true
        }
        return false
    }

    /**
     * Selector 21 reads the body, parses its "message" field and then calls e1.i, rethrowing IO or
     * JSON failures as RuntimeException. Other selectors store the trimmed body as the public IP.
     */
    override fun i(response: Response<*>) {
        when (a_3) {
            21 -> {
                try {
                    // OkHttp's string() consumes the body, so it can be read only once.
                    val body = (response.body() as ResponseBody).string()
                    JSONObject(body).getString("message")
                    (b_3 as e1).i()
                    return
                } catch (exception: JSONException) {
                    throw RuntimeException(exception)
                } catch (exception: IOException) {
                    throw RuntimeException(exception)
                }
            }
            else -> {
                val outer = b_3 as h
                try {
                    // Trimming removes surrounding whitespace such as a trailing newline from the
                    // plain-text reply.
                    val publicIp = (response.body() as ResponseBody).string().trim()
                    // The persistence object is reached through two nested h targets: this
                    // target's b_3 is another h, and that one's b_3 is the SDK instance.
                    val sdk = (outer.b_3 as h).b_3 as com.valnetia.sdk.b
                    ((sdk.d_2 as com.valnetia.sdk.persistence.a).a as com.valnetia.sdk.persistence.a)
                        .b0("public_ip", publicIp)
                } catch (exception: IOException) {
                    // On a read failure only an error entry is written and no "public_ip" value is
                    // stored.
                    com.valnetia.sdk.b.b(
                        3,
                        "PUBLIC_IP_ERROR",
                        StringBuilder("Failed to fetch public IP: ").append("JSON response error").toString(),
                    )
                }
            }
        }
    }

    override fun j(arg: de.pellatec.truth.external.a): Any = Unit

    /**
     * Same request conversion as e, but updates are delivered through the PendingIntent rather
     * than a callback.
     */
    override fun k(params: X, callbackIntent: PendingIntent): com.google.android.gms.tasks.l<*> {
        val request = this.o(params)
        return (b_3 as FusedLocationProviderClient).requestLocationUpdates(request, callbackIntent)
    }

    override fun l(
        priority: Int,
        cancellationToken: com.google.android.gms.tasks.q,
    ): com.google.android.gms.tasks.l<*> =
        (b_3 as FusedLocationProviderClient).getCurrentLocation(priority, cancellationToken)

    /**
     * Resolves with the system resolver first, which throws UnknownHostException when nothing
     * resolves. The stored preference then sorts with comparator h(0) or h(1), keeps only IPv6,
     * keeps only IPv4, or keeps the list as resolved, and any other preference throws. Filtering
     * can empty the list, for example an IPv4-only host under the IPv6-only preference.
     */
    override fun lookup(hostname: String): List<InetAddress> {
        val addresses = Dns.SYSTEM.lookup(hostname)
        val preference = b_3 as com.google.android.gms.common.wrappers.a
        val filtered: List<InetAddress> = when (preference) {
            de.pellatec.truth.g.e -> addresses.sortedWith(de.pellatec.truth.h(0))
            de.pellatec.truth.g.c -> addresses.sortedWith(de.pellatec.truth.h(1))
            de.pellatec.truth.g.f -> addresses.filterIsInstance<Inet6Address>()
            de.pellatec.truth.g.d -> addresses.filterIsInstance<Inet4Address>()
            de.pellatec.truth.g.g -> addresses
            else -> throw androidx.fragment.app.r(8)
        }
        // A mutable copy of the filtered or sorted list is what the caller receives.
        val kept = filtered.toMutableList()
        val dropped = addresses.filterNot { it in kept }
        return kept
    }

    /**
     * The insets are kept only when the app bar fits system windows; otherwise null is remembered.
     * Work happens only when the remembered value changes: drawing is enabled only with a status
     * bar foreground and a positive top inset, and a layout pass is requested. The incoming insets
     * are always returned unconsumed.
     */
    override fun m(view: View, insets: x0): x0 {
        val appBarLayout = b_3 as KlaraAppBarLayout
        val newInsets = if (appBarLayout.fitsSystemWindows) insets else null
        if (appBarLayout.lastInsets != newInsets) {
            appBarLayout.lastInsets = newInsets
            appBarLayout.setWillNotDraw(!(appBarLayout.statusBarForeground != null && appBarLayout.topInset > 0))
            appBarLayout.requestLayout()
        }
        return insets
    }

    /**
     * Selector 0 inspects a finished app set ID task. Any other selector ignores the task and
     * completes with a copy of the stored list.
     */
    override fun n(task: com.google.android.gms.tasks.l<Any?>): Any? {
        when (a_3) {
            0 -> {
                val client = b_3 as e
                var result: com.google.android.gms.tasks.l<*> = task
                // Only tasks where both j() and d_2 are false are examined; every other task is
                // returned unchanged.
                if (!task.j() && !(task as v<*>).d_2) {
                    val exception = task.g()
                    if (exception is com.google.android.gms.common.api.e) {
                        val statusCode = exception.a.statusCode
                        // Codes 43001, 43002, 43003 and 17 trigger a retry on the fallback client.
                        // Codes 43000 and 15 are replaced by failed tasks with readable messages,
                        // and any other code keeps the original task.
                        if (statusCode != 43001 && statusCode != 43002 && statusCode != 43003 && statusCode != 17) {
                            if (statusCode == 43000) {
                                result = _COROUTINE.a.F(Exception("Failed to get app set ID due to an internal error. Please try again later."))
                            } else if (statusCode == 15) {
                                result = _COROUTINE.a.F(Exception("The operation to get app set ID timed out. Please try again later."))
                            }
                        } else {
                            // Retry through the fallback client on its executor
                            val fallback = client.c as e
                            val completionSource = com.google.android.gms.tasks.m<Any?>()
                            val retry = androidx.core.app.d(fallback, 11, completionSource)
                            (fallback.c as ExecutorService).execute(retry)
                            // The caller gets the new source's task, so it waits for the retry
                            // instead of seeing the first failure.
                            result = completionSource.a
                        }
                    }
                }
                return result
            }
            else -> {
                // Because the list is copied, later changes to the stored list don't alter the
                // result.
                val completedTasks = ArrayList<Any?>()
                completedTasks.addAll(b_3 as List<*>)
                return _COROUTINE.a.G(completedTasks)
            }
        }
    }

    /**
     * Feeds the fields of params into the builder. The interval must be non-negative, f and e are
     * applied only when non-null, and e must be positive. A ClassNotFoundException raised anywhere
     * in this path is rethrown wrapped in S.
     */
    fun o(params: X): LocationRequest {
        val intervalMillis = params.a
        try {
            val builder = com.google.android.gms.location.j(intervalMillis)
            // The check receives false for a negative interval such as -1; an interval of 0
            // passes.
            t.b(intervalMillis >= 0L, "intervalMillis must be greater than or equal to 0")
            builder.b = intervalMillis
            builder.f(params.d)
            builder.e(params.b)
            val priority = params.c
            com.google.firebase.a.z0(priority)
            builder.a_3 = priority
            builder.d = 0L
            val duration = params.f
            if (duration != null) {
                builder.b(duration.toLong())
            }
            val maxUpdates = params.e
            if (maxUpdates != null) {
                val count = maxUpdates.toInt()
                // A maxUpdates of 0 or below fails this check; 1 passes.
                t.b(count > 0, "maxUpdates must be greater than 0")
                builder.f = count
            }
            return builder.a()
        } catch (e: ClassNotFoundException) {
            throw S(e)
        }
    }

    /**
     * The Void result is ignored and only a() is called on the stored object.
     */
    override fun onSuccess(result: Void?) {
        (b_3 as com.google.android.gms.tasks.i).a()
    }

    /**
     * Returns null when the network, the ConnectivityManager or its capabilities are missing;
     * getNetworkCapabilities yields null for a network the system no longer knows. Otherwise three
     * capability checks, for arguments 1, 0 and 4, are packed into an o.
     */
    fun p(network: Network?): de.pellatec.truth.o? {
        if (network != null) {
            val connectivityManager = b_3 as ConnectivityManager?
            if (connectivityManager != null) {
                val networkCapabilities = connectivityManager.getNetworkCapabilities(network)
                if (networkCapabilities != null) {
                    return de.pellatec.truth.o(
                        com.google.firebase.a.f(networkCapabilities, 1),
                        com.google.firebase.a.f(networkCapabilities, 0),
                        com.google.firebase.a.f(networkCapabilities, 4),
                    )
                }
            }
        }
        return null
    }

    /**
     * A null LocationManager target counts as disabled instead of throwing.
     */
    fun q(provider: String): Boolean {
        val locationManager = b_3 as LocationManager?
        return locationManager != null && locationManager.isProviderEnabled(provider)
    }

    /**
     * The message is built from the error's b field and recorded under the PUBLIC_IP_ERROR tag.
     */
    fun r(error: com.valnetia.sdk.models.c) {
        com.valnetia.sdk.b.b(3, "PUBLIC_IP_ERROR", "Failed to fetch public IP: " + error.b)
    }

    override fun removeLocationUpdates(pendingIntent: PendingIntent): com.google.android.gms.tasks.l<*> =
        (b_3 as FusedLocationProviderClient).removeLocationUpdates(pendingIntent)

    override fun removeLocationUpdates(callback: com.google.android.gms.location.h): com.google.android.gms.tasks.l<*> =
        (b_3 as FusedLocationProviderClient).removeLocationUpdates(callback)

    /**
     * When the stored preferences' q accepts the current time, the k flag is set. If the process
     * is then in the foreground, a session starts through v at the current time, with
     * withSessionStart false.
     */
    fun s() {
        val tracker = b_3 as Y0
        tracker.j()
        val service = tracker.a_3 as d0
        val preferences = service.h
        d0.i(preferences)
        if (preferences.q(System.currentTimeMillis())) {
            val startPreferences = service.h
            d0.i(startPreferences)
            startPreferences.k.a(true)
            // getMyMemoryState fills the passed object for this process; importance 100 is
            // ActivityManager's foreground level, matching the log text.
            val processInfo = ActivityManager.RunningAppProcessInfo()
            ActivityManager.getMyMemoryState(processInfo)
            if (processInfo.importance == 100) {
                val logger = service.i
                d0.k(logger)
                logger.n.a("Detected application was in foreground")
                v(System.currentTimeMillis(), false)
            }
        }
    }

    /**
     * Maps a 1-based level code to one of the logger's channels, then forwards the message with up
     * to three arguments. Codes 1 and 4 pick m and n, while codes 2 and 5 pick among three
     * channels using the flags. Code 3 and any code outside 1 to 5 fall to l.
     */
    fun t(levelCode: Int, message: String, args: List<*>, primary: Boolean, secondary: Boolean) {
        val index = levelCode - 1
        val owner: j0 = b_3 as Y
        val logger = (owner.a_3 as d0).i
        d0.k(logger)
        val target: G = when (index) {
            0 -> logger.m
            // primary wins over secondary, so code 2 with primary false and secondary true gives
            // f, and with both false gives h.
            1 -> if (primary) logger.g else if (!secondary) logger.h else logger.f
            3 -> logger.n
            4 -> if (primary) logger.j else if (!secondary) logger.k else logger.i
            else -> logger.l
        }

        // One to three arguments use the matching overload. An empty list, or one longer than
        // three, logs only the message and drops the arguments.
        when (args.size) {
            1 -> target.b(args[0], message)
            2 -> target.c(args[0], args[1], message)
            3 -> target.d(message, args[0], args[1], args[2])
            else -> target.a(message)
        }
    }

    /**
     * When q accepts timestampMillis, the k flag is set, and with y.u0 on, p is also called on
     * service.o(). The timestamp is always stored in n. A session starts through v only if k reads
     * true, so one set here leads to a session in the same call.
     */
    fun u(timestampMillis: Long, withSessionStart: Boolean) {
        val tracker = b_3 as Y0
        tracker.j()
        tracker.n()
        val service = tracker.a_3 as d0
        val preferences = service.h
        d0.i(preferences)
        if (preferences.q(timestampMillis)) {
            val startPreferences = service.h
            d0.i(startPreferences)
            startPreferences.k.a(true)
            E3.b()
            if (service.g.s(null, y.u0)) {
                service.o().p()
            }
        }
        val timePreferences = service.h
        d0.i(timePreferences)
        timePreferences.n.b(timestampMillis)
        val flagPreferences = service.h
        d0.i(flagPreferences)
        if (flagPreferences.k.b()) {
            v(timestampMillis, withSessionStart)
        }
    }

    /**
     * Does nothing unless service.e() is true. The session id is the timestamp in whole seconds,
     * so 5500 ms gives 5. It goes to z under "_sid", flag k is cleared so u won't start another
     * session until k is set again, and an "_s" event is logged carrying "_sid".
     */
    fun v(timestampMillis: Long, withSessionStart: Boolean) {
        val tracker = b_3 as Y0
        tracker.j()
        val service = tracker.a_3 as d0
        if (service.e()) {
            val preferences = service.h
            d0.i(preferences)
            preferences.n.b(timestampMillis)
            val elapsedRealtime = SystemClock.elapsedRealtime()
            val logger = service.i
            d0.k(logger)
            logger.n.b(elapsedRealtime, "Session started, time")
            val sessionId = timestampMillis / 1000L
            val sessionAnalytics = service.p
            d0.j(sessionAnalytics)
            sessionAnalytics.z("auto", timestampMillis, sessionId, "_sid")
            val startPreferences = service.h
            d0.i(startPreferences)
            startPreferences.k.a(false)
            val bundle = Bundle()
            bundle.putLong("_sid", sessionId)
            // "_aib" is added only when y.Z is on and the caller asked for it, as s never does.
            if (service.g.s(null, y.Z) && withSessionStart) {
                bundle.putLong("_aib", 1L)
            }
            val eventAnalytics = service.p
            d0.j(eventAnalytics)
            eventAnalytics.r(timestampMillis, bundle, "auto", "_s")
            X2.b.a.a() as Y2
            if (service.g.s(null, y.c0)) {
                val referrerPreferences = service.h
                d0.i(referrerPreferences)
                // A non-empty stored referrer is sent as "_ffr" in a separate "_ssr" event with
                // the same timestamp; a null or empty referrer skips the event.
                val referrer = referrerPreferences.s.d()
                if (!TextUtils.isEmpty(referrer)) {
                    val referrerBundle = Bundle()
                    referrerBundle.putString("_ffr", referrer)
                    val referrerAnalytics = service.p
                    d0.j(referrerAnalytics)
                    referrerAnalytics.r(timestampMillis, referrerBundle, "auto", "_ssr")
                }
            }
        }
    }

    /**
     * Gets the d0 instance for the service and returns its logger after passing it through d0.k,
     * as every logger use in the class does.
     */
    fun w(): I {
        val logger = d0.r(b_3 as Service, null, null).i
        d0.k(logger)
        return logger
    }

    /**
     * Meaningful only for an instance built with the String constructor, the only constructor that
     * stores an s1.
     */
    override fun a(): s1 = b_3 as s1

    override fun b() {}
}
