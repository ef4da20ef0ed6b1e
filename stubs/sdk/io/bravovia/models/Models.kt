package io.bravovia.models

import com.google.gson.annotations.SerializedName

/* Stand-ins for the vendor's SDK code (not served by any registry), no part of the app: what the SDK reports about
 * its adapters, the app, the device and the network. */

/** Free-form values passed along with a request or a partner. */
class Extras : HashMap<String, Any?>()

data class AdapterInfo(
    @SerializedName("id") val id: String,
    @SerializedName("name") val name: String,
    @SerializedName("version") val version: String
)

data class ClientInfo(
    @SerializedName("package") val packageName: String,
    @SerializedName("version") val version: String?
)

data class DeviceInfo(
    @SerializedName("manufacturer") val manufacturer: String,
    @SerializedName("model") val model: String,
    @SerializedName("os") val osVersion: Int
)

data class NetworkInfo(
    @SerializedName("connected") val connected: Boolean
)
