/*
 * Immutable record of one session's optional fields plus a required timestamp, used as a
 * DataRecord.
 */
package de.pellatec.truth

data class SessionInfo(
    val name: String?,
    val label: String?,
    val category: String?,
    val path: String?,
    val count: Int?,
    val timestamp: Long
) : DataRecord
