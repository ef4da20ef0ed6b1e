package io.bravovia.identifier

import android.content.Context
import com.google.gson.annotations.SerializedName
import io.bravovia.identifier.interfaces.IdentifierProvider
import java.util.UUID
import kotlin.coroutines.Continuation

/* Stand-ins for the vendor's SDK code (not served by any registry), no part of the app: the user id sent with
 * each request, an id made once per install. */

enum class IdentifierType {
    @SerializedName("installation")
    INSTALLATION
}

data class Identifier(val id: String, val type: IdentifierType)

object IdentifierManager {

    private val provider: IdentifierProvider = InstallationIdProvider()

    suspend fun fetch(context: Context): Identifier =
        kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn { provider.getIdentifier(context, it) }
}

/** A random id, made on the first call and kept in the SDK's preferences. */
internal class InstallationIdProvider : IdentifierProvider {
    override fun getIdentifier(context: Context, continuation: Continuation<in Identifier>): Any {
        val preferences = context.getSharedPreferences("bravovia", Context.MODE_PRIVATE)
        val id = preferences.getString("uid", null) ?: UUID.randomUUID().toString().also {
            preferences.edit().putString("uid", it).commit()
        }
        return Identifier(id, IdentifierType.INSTALLATION)
    }
}
