/*
 * Keeps timestamped float readings in a concurrent list and returns a smoothed mean of the recent
 * ones. Entries can be added at any time. getAverage first prunes entries older than the window,
 * then reads those stamped within the last durationMilli up to now. It returns the mean of the
 * readings that lie within 50 percent of their median.
 */
package com.pelmelix.m2sdk.business.models

import co.touchlab.stately.collections.ConcurrentMutableList

import com.pelmelix.m2sdk.logger.M2SDKLogger

class BarometricAverage(private val durationMilli: Long = DEFAULT_RANGE) {
    private val valuesList = ConcurrentMutableList<BaroEntry>()
    private val loggerBaro = M2SDKLogger.getLogger("BAROMETRIC")

    private fun getValues(values: ConcurrentMutableList<BaroEntry>): List<Float> =
        if (values.isEmpty()) listOf()
        else {
            val now = System.currentTimeMillis()
            val startTimestamp = now - durationMilli
            // The closed range also leaves out entries stamped later than now, which
            // removeOldValues keeps in the list.
            values.filter { it.timestamp in startTimestamp..now }.map { it.value }
        }

    private fun removeOldValues() {
        val startTimestampToRemove = System.currentTimeMillis() - durationMilli
        val beforeSize = valuesList.size
        valuesList.removeAll { it.timestamp < startTimestampToRemove }

        loggerBaro.d("BarometricAverage", "removeOldValues() beforeSize=$beforeSize afterSize=${valuesList.size}")
    }

    // ---------------
    // --- PUBLIC METHODS
    fun add(baroEntry: BaroEntry) {
        valuesList.add(baroEntry)
    }

    /**
     * Stamps the value with the current wall-clock time, while the other overload keeps the
     * caller's timestamp, and that timestamp decides whether the entry counts.
     */
    fun add(value: Float) {
        valuesList.add(
            BaroEntry(
                value, System.currentTimeMillis()
            )
        )
    }

    fun getAverage(): Float? {
        removeOldValues()
        val startSorted = getValues(valuesList).sorted()
        if (startSorted.isEmpty()) {
            return null
        }

        loggerBaro.d(
            "BarometricAverage",
            "getAverage() startSize=${startSorted.size} before average=${startSorted.average()}"
        )

        // Remove outliers
        val medianVal: Double =
            if (startSorted.size % 2 == 0) {
                (startSorted[startSorted.size / 2 - 1] + startSorted[startSorted.size / 2]) / 2.0

            } else {
                startSorted[startSorted.size / 2].toDouble()
            }

        // Example: sorted 100, 102, 300 gives median 102 and bounds 51 to 153, so 300 is dropped
        // and the result is 101. With an even count, the median is the mean of the two middle
        // values.
        val outlierPercentage = OUTLIER_PERSET / 100.0
        val minThreshold = medianVal * (1 - outlierPercentage)
        val maxThreshold = medianVal * (1 + outlierPercentage)

        val filteredAverage = startSorted.filter { it.toDouble() in minThreshold..maxThreshold }
        // A negative median puts the lower bound above the upper one, so nothing passes and null
        // is returned.
        return if (filteredAverage.isEmpty()) {
            loggerBaro.d("BarometricAverage", "---- FilteredSize=0 no values after filtering")
            null
        } else {
            loggerBaro.d(
                "BarometricAverage",
                "---- FilteredSize=${filteredAverage.size} average=${filteredAverage.average()}"
            )
            filteredAverage.average().toFloat()
        }
    }

    companion object {
        private const val DEFAULT_RANGE: Long = 5 * 1000L
        private const val OUTLIER_PERSET = 50
    }
}
