@file:JvmName("JsonMemberKt")

package _COROUTINE

import com.google.gson.JsonElement
import com.google.gson.JsonObject

/**
 * The member of the object under the name, or null when it is missing or JSON null (GeoTruth's postal-code
 * answers).
 */
fun jsonMember(obj: JsonObject, name: String): JsonElement? = obj.get(name)?.takeUnless { it.isJsonNull }
