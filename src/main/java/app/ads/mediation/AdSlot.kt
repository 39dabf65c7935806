package app.ads.mediation

import android.app.Activity
import kotlinx.coroutines.flow.Flow

/**
 * One full-screen ad unit (intro or interstitial): loaded with a timeout, shown when ready.
 */
interface AdSlot {
    val eventFlow: Flow<AdEvent>

    /** When the last load succeeded, or -1 before any. */
    val loadedAtMillis: Long

    fun load(timeoutMillis: Long)

    fun show(activity: Activity)

    fun isReady(): Boolean

    fun events(): Flow<AdEvent> = eventFlow
}
