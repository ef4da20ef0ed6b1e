package io.bravovia.api

import okhttp3.Interceptor
import okhttp3.Response

/** Stand-in for the vendor's SDK code (not served by any registry), no part of the app: asks for JSON answers. */
internal object RequestInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(chain.request().newBuilder().header("Accept", "application/json").build())
}
