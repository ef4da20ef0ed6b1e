/*
 * Inserts one WorkTag per tag for the given id; b forwards to a.
 */
@file:JvmName("b")

package androidx.work.impl.model

public fun WorkTagDao.a(id: String, tags: Set<String>) { for (tag in tags) { insert(WorkTag(tag, id)) } }

public fun WorkTagDao.b(id: String, tags: Set<String>) { a(id, tags) }
