package com.pelmelix.m2sdk.logger

import android.util.Log

/**
 * Stand-in for the vendor's SDK code (not served by any registry), no part of the app.
 *
 * The pelmelix SDK's logger: getLogger(name) gives the logger of one area, d(tag, message) logs at debug level.
 */
class M2SDKLogger private constructor(private val name: String) {

    fun d(tag: String, message: String) {
        Log.d(name, "$tag: $message")
    }

    companion object {
        @JvmStatic
        fun getLogger(name: String): M2SDKLogger = M2SDKLogger(name)
    }
}
