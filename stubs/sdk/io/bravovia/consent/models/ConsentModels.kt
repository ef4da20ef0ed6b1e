package io.bravovia.consent.models

import com.google.gson.annotations.SerializedName

/* Stand-ins for the vendor's SDK code (not served by any registry), no part of the app: the consent models. */

/** The user's consent to data collection and when it was given. */
data class ConsentData(
    @SerializedName("granted")
    val granted: Boolean,
    @SerializedName("timestamp")
    val timestamp: Long
)

/** The body of consent/update. */
data class ConsentUpdateRequest(
    @SerializedName("asset")
    val asset: String,
    @SerializedName("consent")
    val consent: ConsentData,
    @SerializedName("uid")
    val uid: String
)

/** The consent dialog's texts, from consent/settings. */
data class ConsentSettings(
    @SerializedName("message")
    val message: String? = null,
    @SerializedName("allowText")
    val allowText: String? = null,
    @SerializedName("denyText")
    val denyText: String? = null
)
