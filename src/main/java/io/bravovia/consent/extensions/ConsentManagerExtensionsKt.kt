package io.bravovia.consent.extensions

import android.content.Context
import io.bravovia.consent.ConsentManager
import io.bravovia.consent.models.ConsentData

/**
 * Returns the stored consent data. If get returns null, throws IllegalArgumentException with
 * lazyMessage's text.
 */
fun ConsentManager.requireConsentData(
  context: Context,
  lazyMessage: () -> Any = { "Consent data was required." }
): ConsentData {
  val consentData = get(context)

  if (consentData == null) {
    // lazyMessage is only called on failure, so building the message costs nothing on success.
    val message = lazyMessage()
    throw IllegalArgumentException(message.toString())
  }

  return consentData
}

/**
 * Checks that [canCollectPersonalData()][ConsentManager.canCollectPersonalData] is true. Throws an
 * [IllegalArgumentException] if it isn't.
 *
 * @param context Context to get consent data from.
 * @param lazyMessage Lambda that provides an extended error message for the exception.
 * @throws IllegalArgumentException if [ConsentManager][io.bravovia.consent.ConsentManager]
 * returned false.
 */
fun ConsentManager.requireCollectionConsent(
  context: Context,
  lazyMessage: () -> Any = { "Data collection consent was required." }
) {
  if (!canCollectPersonalData(context)) {
    val message = lazyMessage()
    throw IllegalArgumentException(message.toString())
  }
}
