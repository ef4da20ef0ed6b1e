/*
 * Builds the DataRequest payload for an asset by collecting partner adapter details, stored
 * consent, a user identifier, and client, device and network descriptions, then stamping a fixed
 * SDK version string. Each piece comes from its own factory or manager. create is a suspend
 * function, so it must be called from a coroutine.
 */
package io.bravovia.api.factories

import android.content.Context
import io.bravovia.api.requests.DataRequest
import io.bravovia.consent.ConsentManager
import io.bravovia.identifier.IdentifierManager
import io.bravovia.models.Extras
import io.bravovia.models.factories.AdapterInfoFactory
import io.bravovia.models.factories.ClientInfoFactory
import io.bravovia.models.factories.DeviceInfoFactory
import io.bravovia.models.factories.NetworkInfoFactory
import io.bravovia.partners.PartnerAdapters

internal object DataRequestFactory {

    /**
     * The steps run one after another, and the list holds one AdapterInfo per registered adapter,
     * so it is empty if none are registered. Extras pass through unchanged and stay null when
     * omitted.
     */
    suspend fun create(context: Context, asset: String, extras: Extras? = null): DataRequest {

        // Get adapters
        val adapters = PartnerAdapters.adapters().map { adapter ->
            AdapterInfoFactory.create(context, adapter)
        }

        // Get consent
        val consent = ConsentManager.get(context)

        // Get user id
        val identifier = IdentifierManager.fetch(context)

        // Get client
        val client = ClientInfoFactory.create(context)

        // Get device
        val device = DeviceInfoFactory.create()

        // Get network
        val network = NetworkInfoFactory.create(context)

        // Build request
        return DataRequest(
                adapters = adapters,
                asset = asset,
                client = client,
                consent = consent,
                device = device,
                extras = extras,
                network = network,
                uid = identifier.id,
                uidType = identifier.type,
                version = "1.8.6"
        )
    }
}
