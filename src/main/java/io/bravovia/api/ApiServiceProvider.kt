/*
 * Creates one BravoviaApiService proxy on first access and reuses it.
 */
package io.bravovia.api

internal object ApiServiceProvider {

    val apiService by lazy {
        ApiClient.create(BravoviaApiService::class)
    }
}
