/*
 * Generic envelope for API replies: a success flag, a typed result and an untyped error value.
 */
package io.bravovia.api.models

import com.google.gson.annotations.SerializedName

data class Response<T>(
        @SerializedName("error")
        val error: Any? = null,
        @SerializedName("result")
        val result: T? = null,
        @SerializedName("success")
        val success: Boolean = false
)
