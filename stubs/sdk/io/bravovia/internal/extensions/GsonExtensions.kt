package io.bravovia.internal.extensions

import com.google.gson.Gson

/** Stand-in for the vendor's SDK code (not served by any registry), no part of the app: the SDK's Gson. */
object GsonExtensions {
    val gson: Gson = Gson()
}
