/*
 * Implementers supply currentFilter. Each log method sends the filter's type and one mix, image or
 * sky, through adjustParams to FirebaseLogger.
 */
package tracker

import android.content.Context

import app.analytics.FirebaseLogger
import com.dorvira.picnic.model.filter.Filter
import params.EventParams

/**
 * Logs a filter adjustment with the current filter's type and mix (0-100) as params.
 */
interface FilterTracker {
    fun currentFilter(): Filter

    fun logColorAdjust(context: Context, eventName: String) {
        // The mix is multiplied by 100 and truncated, so 0.456 logs as 45; the context is not
        // used.
        FirebaseLogger.logEvent(eventName, adjustParams(currentFilter().type, (currentFilter().imageMix * 100).toInt()).toBundle())
    }

    fun logSkyAdjust(context: Context, eventName: String) {
        FirebaseLogger.logEvent(eventName, adjustParams(currentFilter().type, (currentFilter().skyMix * 100).toInt()).toBundle())
    }

    fun adjustParams(type: Filter.Type, startValue: Int): EventParams =
        EventParams("type" to type.name, "value" to startValue)
}
