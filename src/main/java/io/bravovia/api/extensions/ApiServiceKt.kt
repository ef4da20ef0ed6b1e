/*
 * Fetches the remote config for a uid, and turns any exception from building the request, the call
 * or the unwrapping into a failed Result.
 */
package io.bravovia.api.extensions

import android.content.Context
import io.bravovia.api.ApiServiceProvider
import io.bravovia.api.BravoviaApiService
import io.bravovia.api.factories.DataRequestFactory
import io.bravovia.config.models.Config
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

internal suspend fun BravoviaApiService.getConfig(context: Context, uid: String): Result<Config> =
        runCatching {
            val request = DataRequestFactory.create(context, uid)
            // Hands this coroutine's continuation straight to fetchConfig, which either returns at
            // once or suspends.
            ApiResponseExtensions.getOrThrow(suspendCoroutineUninterceptedOrReturn { ApiServiceProvider.apiService.fetchConfig(request, it) })
        }
