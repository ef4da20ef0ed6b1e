/*
 * Builds a consent update request by fetching the device identifier in a suspending call and
 * pairing its id with the app id and consent data.
 */
package io.bravovia.consent.factories

import android.content.Context
import io.bravovia.consent.models.ConsentData
import io.bravovia.consent.models.ConsentUpdateRequest
import io.bravovia.identifier.IdentifierManager

internal object ConsentRequestFactory {

  suspend fun create(
    context: Context,
    appId: String,
    consentData: ConsentData
  ): ConsentUpdateRequest {
    val identifier = IdentifierManager.fetch(context)
    return ConsentUpdateRequest(appId, consentData, identifier.id)
  }

}
