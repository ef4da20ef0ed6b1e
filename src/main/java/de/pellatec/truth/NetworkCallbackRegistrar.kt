/*
 * Suspending producer block that keeps a ConnectivityManager network callback registered until the
 * producer scope closes. invoke gets a fresh instance from create, which stores the scope in
 * channel, and starts it in state 0. State 0 builds the request, registers the callback inside
 * runCatching so a failure goes to the scope instead of being thrown, and suspends in awaitClose
 * with a CleanupAction that unregisters the same callback. State 1 runs after that resumption and
 * finishes with Unit.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package de.pellatec.truth

import android.net.ConnectivityManager
import android.net.NetworkRequest
import android.os.Build
import android.os.Handler
import android.os.Looper
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import org.velrolia.klara.common.IconLayout

/**
 * Registers a network callback for the producer scope and unregisters it once the scope closes.
 */
class NetworkCallbackRegistrar(
    val connectivity: com.google.android.gms.internal.appset.h,
    val looper: NetworkStatusChecker,
    completion: Continuation<Any?>?,
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {
    var state: Int = 0
    var channel: Any? = null

    override fun invoke(p0: Any?, p1: Any?): Any? {
        return (create(p0 as kotlinx.coroutines.channels.r<*>, p1 as Continuation<*>) as NetworkCallbackRegistrar).invokeSuspend(
            Result.success(Unit)
        )
    }

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        val obj = COROUTINE_SUSPENDED
        val currentRequest = Unit
        when (state) {
            0 -> {
                result.getOrThrow()
                val scope = channel as kotlinx.coroutines.channels.r<*>
                val networkStatusChecker = NetworkStatusChecker(scope)
                val build =
                    NetworkRequest.Builder()
                        .addTransportType(4)
                        .addCapability(12)
                        .removeCapability(15)
                        .build()
                val manager = connectivity.b_3 as ConnectivityManager?
                val callback = networkStatusChecker.handle as com.valnetia.sdk.util.a
                val registration = runCatching {
                    // From API 26 the Handler overload delivers callbacks on the Looper taken from
                    // looper.lazyManager; older releases use the two-argument overload. A null
                    // manager makes either call a no-op.
                    if (Build.VERSION.SDK_INT >= 26) {
                        val handler = Handler((looper.lazyManager as Lazy<*>).value as Looper)
                        manager?.registerNetworkCallback(
                            build,
                            callback,
                            handler
                        )
                    } else {
                        manager?.registerNetworkCallback(
                            build,
                            callback
                        )
                    }
                    currentRequest
                }
                registration.exceptionOrNull()?.let { (scope as kotlinx.coroutines.channels.q<*>).b(it) }
                val cleanup =
                    CleanupAction(connectivity, 0, networkStatusChecker)
                // state is set before suspending so that the resumed call takes branch 1.
                state = 1
                // awaitClose returns COROUTINE_SUSPENDED while the scope is still open; that
                // marker is passed up so the caller suspends too.
                return if (IconLayout.awaitClose(scope, cleanup, this) === obj) {
                    obj
                } else {
                    currentRequest
                }
            }
            1 -> {
                result.getOrThrow()
                return currentRequest
            }
            else -> {
                // Any other state means invokeSuspend ran before invoke prepared this instance.
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
        }
    }

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val registrar =
            NetworkCallbackRegistrar(connectivity, looper, completion as Continuation<Any?>)
        // State 0 reads the producer scope back from channel, so it must be set here before the
        // first invokeSuspend.
        registrar.channel = value
        return registrar
    }
}
