/*
 * Gson-serialized body of an error report, built by ErrorRequestFactory.create. Its JSON keys
 * match the property names.
 */
package io.bravovia.error.models

import com.google.gson.annotations.SerializedName
import io.bravovia.models.AdapterInfo
import io.bravovia.models.ClientInfo
import io.bravovia.models.DeviceInfo

/**
 * Only asset may be null; it holds the asset key that the factory reads from Settings.
 */
data class ErrorRequest(
    @SerializedName("adapter")
    val adapter: AdapterInfo,
    @SerializedName("asset")
    val asset: String?,
    @SerializedName("client")
    val client: ClientInfo,
    @SerializedName("device")
    val device: DeviceInfo,
    @SerializedName("stackTrace")
    val stackTrace: String,
    @SerializedName("version")
    val version: String
)
