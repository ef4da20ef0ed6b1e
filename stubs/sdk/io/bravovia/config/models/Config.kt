package io.bravovia.config.models

import com.google.gson.annotations.SerializedName
import io.bravovia.api.models.Partner
import io.bravovia.error.models.ErrorCollectorConfig

/**
 * Stand-in for the vendor's SDK code (not served by any registry), no part of the app: the SDK's config, the
 * partners (adapters) to run and whether adapter errors are reported.
 */
data class Config(
    @SerializedName("partners")
    val partners: List<Partner>? = null,
    @SerializedName("errorCollector")
    val errorCollector: ErrorCollectorConfig? = null
)
