/*
 * Holds one lazily built Retrofit setup over OkHttp and Gson, and makes service proxies from it,
 * so all services share the interceptors and connection pool.
 */
package io.bravovia.api

import io.bravovia.internal.extensions.GsonExtensions
import kotlin.reflect.KClass
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

internal object ApiClient {

    /**
     * Interceptors run in the order added, so the logger sees each request after
     * RequestInterceptor has changed it.
     */
    private val okHttpClient by lazy {
        OkHttpClient.Builder()
            .addInterceptor(RequestInterceptor)
            .addInterceptor(HttpLogging.loggingInterceptor)
            .build()
    }

    private val retrofit by lazy {
        Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create(GsonExtensions.gson))
            .baseUrl("https://api.service.example")
            .client(okHttpClient)
            .build()
    }

    /**
     * Each call makes a new proxy, so callers should cache it, as ApiServiceProvider does.
     */
    fun <T : Any> create(clazz: KClass<T>): T {
        return retrofit.create(clazz.java)
    }
}
