/*
 * Request body for Gson, with each property written under the JSON key named in its SerializedName
 * annotation.
 */
package io.bravovia.api.requests

import com.google.gson.annotations.SerializedName
import io.bravovia.consent.models.ConsentData
import io.bravovia.identifier.IdentifierType
import io.bravovia.models.AdapterInfo
import io.bravovia.models.ClientInfo
import io.bravovia.models.DeviceInfo
import io.bravovia.models.Extras
import io.bravovia.models.NetworkInfo

internal data class DataRequest(
        @SerializedName("adapters")
        val adapters: List<AdapterInfo>,
        @SerializedName("asset")
        val asset: String,
        @SerializedName("client")
        val client: ClientInfo,
        @SerializedName("consent")
        val consent: ConsentData?,
        @SerializedName("device")
        val device: DeviceInfo,
        @SerializedName("extras")
        val extras: Extras?,
        @SerializedName("network")
        val network: NetworkInfo,
        @SerializedName("uid")
        val uid: String,
        @SerializedName("uidType")
        val uidType: IdentifierType,
        @SerializedName("version")
        val version: String
)
