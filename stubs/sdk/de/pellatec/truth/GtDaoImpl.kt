package de.pellatec.truth

import androidx.room.CoroutinesRoom
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomSQLiteQuery
import androidx.sqlite.db.SupportSQLiteStatement
import de.pellatec.truth.components.room.GtDatabase_Impl
import java.util.concurrent.Callable

/**
 * Stand-in for the vendor's SDK code (not served by any registry), no part of the app: the DAO of `ghd` as
 * Room's compiler would make it, its queries run by DaoCallable.
 */
class GtDaoImpl(@JvmField val database: GtDatabase_Impl) : LocationBatchSink {

    @JvmField
    val insertionAdapter = object : EntityInsertionAdapter<TimedKey>(database) {
        override fun createQuery() = "INSERT OR REPLACE INTO `ghd` (`id`,`cc`,`gh`,`pc`,`ca`) VALUES (nullif(?, 0),?,?,?,?)"

        override fun bind(statement: SupportSQLiteStatement, entity: TimedKey) {
            statement.bindLong(1, entity.id)
            statement.bindString(2, entity.country)
            statement.bindString(3, entity.action)
            if (entity.label == null) statement.bindNull(4) else statement.bindString(4, entity.label)
            statement.bindLong(5, entity.expiresAt)
        }
    }

    @Suppress("UNCHECKED_CAST")
    override suspend fun deliver(entries: List<TimedKey>) {
        CoroutinesRoom.execute(database, true, DaoCallable(this, ArrayList(entries), 1) as Callable<Any?>)
    }

    @Suppress("UNCHECKED_CAST")
    override suspend fun collect(geohashes: List<String>): List<TimedKey> {
        val placeholders = geohashes.joinToString(",") { "?" }
        val query = RoomSQLiteQuery.acquire("SELECT * FROM ghd WHERE gh IN ($placeholders)", geohashes.size)
        geohashes.forEachIndexed { i, geohash -> query.bindString(i + 1, geohash) }
        return CoroutinesRoom.execute(database, false, DaoCallable(this, query, 0) as Callable<List<TimedKey>>)
    }
}
