/*
 * Gson model for the error collector's enable flag, which is null when the JSON omits it.
 */
package io.bravovia.error.models

import com.google.gson.annotations.SerializedName

data class ErrorCollectorConfig(
    @SerializedName("enabled")
    val enabled: Boolean? = null
)
