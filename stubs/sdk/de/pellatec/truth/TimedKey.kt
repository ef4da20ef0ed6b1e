package de.pellatec.truth

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Stand-in for the vendor's SDK code (not served by any registry), no part of the app: one row of the table
 * `ghd`, a postal code ([label], pc) of a geohash ([action], gh) in a country (cc), stamped with the time it was
 * stored ([expiresAt], ca).
 */
@Entity(tableName = "ghd", indices = [Index(value = ["gh"], unique = true), Index(value = ["ca"]), Index(value = ["pc"])])
class TimedKey(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "id") val id: Long,
    @ColumnInfo(name = "cc") val country: String,
    @ColumnInfo(name = "gh") val action: String,
    @ColumnInfo(name = "pc") val label: String?,
    @ColumnInfo(name = "ca") val expiresAt: Long,
)
