package com.google.firebase.heartbeatinfo

import android.content.Intent
import android.location.Location
import io.reactivex.functions.Consumer
import org.velrolia.events.CommonEvents
import org.velrolia.events.EventTracker
import org.velrolia.klara.AutocompleteManager
import org.velrolia.klara.common.AppContext

/**
 * The kind value chosen at construction decides what accept does. The tracker methods do nothing.
 */
open class e(@JvmField val kind: Int) :
    Consumer<Any?>,
    EventTracker {

    /**
     * The manager argument is ignored. Kind 29 makes accept fall into the branch that broadcasts
     * the autocomplete error.
     */
    constructor(manager: AutocompleteManager) : this(29)

    override fun accept(value: Any?) {
        // Every kind ignores the value and sends the same local broadcast through the application
        // context.
        val intent = Intent("INTENT_LOCATION_AUTOCOMPLETE_ERROR")
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(AppContext.getInstance().context).sendBroadcast(intent)
    }

    override fun trackEvent(events: CommonEvents) = Unit
    override fun trackLocation(events: CommonEvents, location: Location) = Unit
}
