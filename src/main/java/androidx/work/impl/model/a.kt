/*
 * Splits a WorkGenerationalId into its work spec id and generation to fetch or remove system id
 * info; c and d just forward to a and b.
 */
@file:JvmName("a")

package androidx.work.impl.model

public fun SystemIdInfoDao.a(id: WorkGenerationalId): SystemIdInfo? = getSystemIdInfo(id.workSpecId, id.generation)

public fun SystemIdInfoDao.b(id: WorkGenerationalId) { removeSystemIdInfo(id.workSpecId, id.generation) }

public fun SystemIdInfoDao.c(id: WorkGenerationalId): SystemIdInfo? = a(id)

public fun SystemIdInfoDao.d(id: WorkGenerationalId) { b(id) }
