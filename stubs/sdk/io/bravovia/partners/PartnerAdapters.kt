package io.bravovia.partners

import android.content.Context
import kotlin.coroutines.Continuation

/* Stand-ins for the vendor's SDK code (not served by any registry), no part of the app: the adapters through which
 * the SDK runs its partners' SDKs. */

/** One partner's adapter: started and stopped by Bravovia.start and stop. */
abstract class PartnerAdapter(val id: String, val name: String, val version: String) {
    abstract suspend fun onStart(context: Context)

    abstract suspend fun onStop(context: Context)
}

/** What a partner's SDK needs to know of the user's consent. */
interface ConsentConfig {
    fun apply(context: Context, granted: Boolean)
}

/** An adapter whose partner takes the user's consent. */
abstract class ConsentPartnerAdapter(id: String, name: String, version: String) : PartnerAdapter(id, name, version) {
    abstract fun getConsentConfig(): ConsentConfig
}

/** The adapters found in the app, as a real SDK finds them: by their class names. */
object PartnerAdapters {

    private val classNames = listOf("io.bravovia.adapters.geotruth.GeoTruthAdapter")

    private val found: List<PartnerAdapter> by lazy {
        classNames.mapNotNull { runCatching { Class.forName(it).getDeclaredConstructor().newInstance() as PartnerAdapter }.getOrNull() }
    }

    private val disabled = HashSet<String>()

    fun found(): List<PartnerAdapter> = found

    /** The found adapters that the app has not disabled. */
    fun adapters(): List<PartnerAdapter> = synchronized(disabled) { found.filter { it.id !in disabled } }

    fun setDisabled(context: Context, id: String, disabled: Boolean) {
        synchronized(this.disabled) { if (disabled) this.disabled.add(id) else this.disabled.remove(id) }
    }
}
