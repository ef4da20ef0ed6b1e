package com.pelmelix.m2sdk.business.models

/**
 * Stand-in for the vendor's SDK code (not served by any registry), no part of the app.
 *
 * One barometer reading (hPa) and the time it was taken (ms), as BarometricAverage keeps them.
 */
data class BaroEntry(val value: Float, val timestamp: Long)
