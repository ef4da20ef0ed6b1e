package de.pellatec.truth

/**
 * Stand-in for the vendor's SDK code (not served by any registry), no part of the app: the DAO of the table
 * `ghd` (GtDaoImpl).
 */
interface LocationBatchSink {
    /** Stores the entries; an entry of a geohash already stored replaces it. */
    suspend fun deliver(entries: List<TimedKey>)

    /** The entries of the given geohashes. */
    suspend fun collect(geohashes: List<String>): List<TimedKey>
}
