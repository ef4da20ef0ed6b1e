package com.google.firebase.heartbeatinfo

import android.content.Context
import android.content.Intent
import android.graphics.Path
import android.location.Location
import android.os.Build
import android.text.Editable
import android.text.Selection
import android.text.TextUtils
import android.view.View
import androidx.core.view.t
import androidx.core.view.v
import androidx.emoji2.text.z
import androidx.lifecycle.T
import androidx.lifecycle.Z
import androidx.lifecycle.a0
import androidx.preference.EditTextPreference
import androidx.preference.Preference
import androidx.preference.o
import java.io.Serializable
import org.velrolia.events.CommonEvents
import org.velrolia.events.EventTracker
import org.velrolia.klara.AutocompleteManager
import org.velrolia.klara.R
import org.velrolia.klara.common.AppContext

/**
 * The kind value chosen at construction decides what accept and toString do. Most other interface
 * methods here do nothing or return a fixed value.
 */
open class e(@JvmField val kind: Int) :
    t,
    a0,
    o,
    androidx.profileinstaller.d,
    com.google.android.gms.dynamite.c,
    com.google.android.gms.dynamite.e,
    io.reactivex.functions.a,
    io.reactivex.functions.o,
    io.reactivex.functions.f,
    io.reactivex.functions.d,
    net.lingala.zip4j.crypto.b,
    EventTracker {

    // The created helper is not kept; only its construction matters.
    constructor(view: View) : this(3) {
        // Devices on API 30 or newer take the v path. Older releases build the material shape
        // helper instead.
        if (Build.VERSION.SDK_INT >= 30) {
            v(3, view)
        } else {
            com.google.android.material.shape.e(3, view)
        }
    }

    /**
     * The manager argument is ignored. Kind 29 makes accept fall into the branch that broadcasts
     * the autocomplete error.
     */
    constructor(manager: AutocompleteManager) : this(29)

    override fun accept(value: Any?) {
        when (kind) {
            // Only kind 24 reads the value, and it must be a Throwable or the cast throws
            // ClassCastException.
            24 -> {
                val error = value as Throwable
                _COROUTINE.a.O(io.reactivex.exceptions.d(error))
            }
            else -> {
                // Every kind other than 24 ignores the value and sends the same local broadcast
                // through the application context.
                val intent = Intent("INTENT_LOCATION_AUTOCOMPLETE_ERROR")
                androidx.localbroadcastmanager.content.c.a(AppContext.getInstance().context).c(intent)
            }
        }
    }

    /**
     * This overload always throws, whatever class is asked for.
     */
    override fun a(modelClass: Class<*>?): Z {
        throw UnsupportedOperationException("`Factory.create(String, CreationExtras)` is not implemented. You may need to override the method and provide a custom implementation. Note that using `Factory.create(String)` is not supported and considered an error.")
    }

    override fun d(modelClass: Class<*>?, extras: androidx.lifecycle.viewmodel.c?): Z {
        // Calls a, which always throws UnsupportedOperationException.
        a(modelClass)
        throw NullPointerException()
    }

    override fun k(modelClass: kotlin.jvm.internal.d?, extras: androidx.lifecycle.viewmodel.c?): Z {
        return T()
    }

    /**
     * Any preference that is not an EditTextPreference fails the cast. Both null and empty text
     * show the not_set string.
     */
    override fun l(preference: Preference?): CharSequence? {
        val preferenceAsEditText = preference as EditTextPreference
        return if (TextUtils.isEmpty(preferenceAsEditText.text)) {
            preferenceAsEditText.context.getString(R.string.not_set)
        } else {
            preferenceAsEditText.text
        }
    }

    override fun b(first: Int, second: Int, third: Int, flag: Boolean) = Unit

    override fun m(first: Int, second: Int, third: Int, fourth: Int) = Unit

    override fun j(code: Int, data: Serializable?) = Unit

    override fun f(value: Any?): Boolean = false

    /**
     * Leaves the data untouched and reports all length bytes as handled.
     */
    override fun g(data: ByteArray?, start: Int, length: Int): Int = length

    override fun h(context: Context?, moduleId: String?): Int {
        return com.google.android.gms.dynamite.f.a(context, moduleId)
    }

    override fun n(context: Context?, moduleId: String?, forceStaging: Boolean): Int {
        return com.google.android.gms.dynamite.f.d(context, moduleId, forceStaging)
    }

    // Chooses -1 when the local version is at least the remote one, 1 otherwise, and 0 when neither exists.
    override fun i(
        context: Context?,
        moduleId: String?,
        versions: com.google.android.gms.dynamite.c,
    ): com.google.android.gms.dynamite.d {
        val selection = com.google.android.gms.dynamite.d()
        selection.a = versions.h(context, moduleId)
        // If there is no local version (0), the remote lookup is made with forceStaging set to
        // true.
        val remoteVersion = if (selection.a != 0) {
            versions.n(context, moduleId, false)
        } else {
            versions.n(context, moduleId, true)
        }
        selection.b = remoteVersion
        val localVersion = selection.a
        if (localVersion == 0 && remoteVersion == 0) {
            selection.c = 0
            return selection
        }
        // For example, local 5 and remote 5 gives -1, and local 3 and remote 5 gives 1.
        selection.c = if (localVersion >= remoteVersion) -1 else 1
        return selection
    }

    /**
     * Returns false for null and for any other CharSequence type.
     */
    fun r(sequence: CharSequence?): Boolean = sequence is androidx.core.text.e

    override fun trackEvent(events: CommonEvents) = Unit
    override fun trackLocation(events: CommonEvents, location: Location) = Unit
    override fun p() = Unit
    override fun run() = Unit

    /**
     * Only kind 22 has a fixed name. Other kinds use the default object string.
     */
    override fun toString(): String = when (kind) {
        22 -> "EmptyAction"
        else -> super.toString()
    }

    /**
     * Both shared instances start as null and are assigned from outside this class.
     */
    companion object {
        @JvmField
        var defaultInstance: e? = null

        @JvmField
        var fallbackInstance: e? = null

        // Deletes around a collapsed cursor and widens the range to cover every emoji span it touches.
        @JvmStatic
        fun deleteEmojiSpanInRange(
            connection: androidx.emoji2.viewsintegration.b?,
            editable: Editable?,
            beforeLength: Int,
            afterLength: Int,
            countCodePoints: Boolean,
        ): Boolean {
            // Negative lengths or a null editable return false before anything is edited.
            if (editable == null || beforeLength < 0 || afterLength < 0) {
                return false
            }

            var selectionStart = Selection.getSelectionStart(editable)
            var selectionEnd = Selection.getSelectionEnd(editable)
            // Works only on a collapsed caret. A ranged selection or no selection returns false.
            if (selectionStart == -1 || selectionEnd == -1 || selectionStart != selectionEnd) {
                return false
            }

            var end: Int
            if (countCodePoints) {
                // Walks back by code points; -1 marks an invalid start or a broken surrogate pair.
                var remainingBefore = maxOf(beforeLength, 0)
                val textLength = editable.length
                findStart@ do {
                    if (selectionStart < 0 || textLength < selectionStart || remainingBefore < 0) {
                        selectionStart = -1
                        break@findStart
                    }
                    var waitingHighSurrogate = false
                    while (true) {
                        if (remainingBefore == 0) {
                            break@findStart
                        }
                        // Reaching index 0 early is accepted, unless a low surrogate is still
                        // waiting for its high half.
                        selectionStart -= 1
                        if (selectionStart < 0) {
                            selectionStart = if (waitingHighSurrogate) -1 else 0
                            break@findStart
                        }

                        // A low surrogate is counted only together with the high surrogate before
                        // it. For example, with the caret after "a😀" (3 chars) and beforeLength 1,
                        // start moves back to index 1.
                        val found = editable[selectionStart]
                        if (waitingHighSurrogate) {
                            if (!Character.isHighSurrogate(found)) {
                                selectionStart = -1
                                break@findStart
                            }
                            remainingBefore -= 1
                            waitingHighSurrogate = false
                            continue
                        }
                        // A lone high surrogate met while walking backwards has no partner after
                        // the caret point, so the range is invalid.
                        if (!Character.isSurrogate(found)) {
                            remainingBefore -= 1
                            continue
                        }
                        if (Character.isHighSurrogate(found)) {
                            selectionStart = -1
                            break@findStart
                        }
                        waitingHighSurrogate = true
                    }
                } while (false)

                // Walks forward by code points; -1 marks an invalid end or a broken surrogate pair.
                var remainingAfter = maxOf(afterLength, 0)
                end = editable.length
                findEnd@ do {
                    if (selectionEnd < 0 || end < selectionEnd || remainingAfter < 0) {
                        end = -1
                        break@findEnd
                    }
                    var waitingLowSurrogate = false
                    while (true) {
                        if (remainingAfter == 0) {
                            end = selectionEnd
                            break@findEnd
                        }
                        // Reaching the text end with fewer code points than asked is accepted,
                        // unless a high surrogate is left unpaired.
                        if (selectionEnd >= end) {
                            if (waitingLowSurrogate) {
                                end = -1
                            }
                            break@findEnd
                        }

                        val found = editable[selectionEnd]
                        if (waitingLowSurrogate) {
                            if (!Character.isLowSurrogate(found)) {
                                end = -1
                                break@findEnd
                            }
                            remainingAfter -= 1
                            selectionEnd += 1
                            waitingLowSurrogate = false
                            continue
                        }
                        if (!Character.isSurrogate(found)) {
                            remainingAfter -= 1
                            selectionEnd += 1
                            continue
                        }
                        if (Character.isLowSurrogate(found)) {
                            end = -1
                            break@findEnd
                        }
                        selectionEnd += 1
                        waitingLowSurrogate = true
                    }
                } while (false)

                if (selectionStart == -1 || end == -1) {
                    return false
                }
            } else {
                // Counts in chars and clamps to 0..length. For example, caret 2, before 5 and
                // after 1 in "abcd" gives 0..3.
                selectionStart = maxOf(selectionStart - beforeLength, 0)
                end = minOf(selectionEnd + afterLength, editable.length)
            }

            // With no emoji span in the range, nothing is deleted and false is returned.
            val spanners = editable.getSpans(selectionStart, end, z::class.java)
            if (spanners == null || spanners.size <= 0) {
                return false
            }

            // Widens the range to include every touched span in full. For example, a range 3..4
            // touching a span at 2..6 becomes 2..6.
            for (spanner in spanners) {
                val spanStart = editable.getSpanStart(spanner)
                val spanEnd = editable.getSpanEnd(spanner)
                selectionStart = minOf(spanStart, selectionStart)
                end = maxOf(spanEnd, end)
            }

            val deleteStart = maxOf(selectionStart, 0)
            val deleteEnd = minOf(end, editable.length)
            // The connection must not be null here. The !! check runs before any edit, so a null
            // connection throws without changing the text.
            connection!!.beginBatchEdit()
            // The delete sits inside one batch edit so that it is reported as a single change.
            editable.delete(deleteStart, deleteEnd)
            connection.endBatchEdit()
            return true
        }

        @JvmStatic
        fun createLine(startX: Float, startY: Float, endX: Float, endY: Float): Path {
            return Path().apply {
                moveTo(startX, startY)
                lineTo(endX, endY)
            }
        }
    }
}
