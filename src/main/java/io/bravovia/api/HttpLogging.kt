/*
 * Sends OkHttp's request and response log lines to BravoviaLog at verbose level.
 */
package io.bravovia.api

import io.bravovia.BravoviaLog
import okhttp3.Interceptor
import okhttp3.logging.HttpLoggingInterceptor

internal object HttpLogging {

    val loggingInterceptor: Interceptor =
        HttpLoggingInterceptor { logMessage(it) }.apply {
            // BODY logs the headers and full body of each call.
            level = HttpLoggingInterceptor.Level.BODY
        }

    private fun logMessage(message: String) {
        BravoviaLog.v(message)
    }
}
