/*
 * Names and logs filter events for the camera screen under the "FR" prefix, mirroring the
 * adjustment tracker but reading the filter held by FilterManager.peach. Filter-specific names are
 * built at call time by buildNameWith, which appends a normalised nickname taken from the current
 * filter or from the caller. The companion also implements FilterTracker, whose color and sky
 * logging receives fixed "FR01_" names. The logColorAdjust, logSkyAdjust, adjustParams and
 * logEvent overrides only forward to the interfaces' implementations.
 */
package app.analytics

import android.content.Context
import android.os.Bundle

import com.dorvira.picnic.camera.filter.FilterManager
import com.dorvira.picnic.model.filter.Filter

import params.EventParams
import tracker.EventTracker
import tracker.FilterTracker

import java.util.Locale

internal sealed class FilterSelectEvent(identifier: String = "FR",
                                        private val category: String,
                                        private val eventName: String) : AnalyticsEvent(identifier, category, eventName) {
    override fun getEventName() = eventName

    override fun getCategory() = category


    /**
     * Uses the same event-name strings as the adjustment tracker; only the prefix separates them,
     * as "FR01_Adjust_Color_SS" against "FA01_Adjust_Color_SS".
     */
    private object SelectColorSsEvent : FilterSelectEvent(category = "01", eventName = "Adjust_Color_SS")
    private object SelectSkySsEvent : FilterSelectEvent(category = "01", eventName = "Adjust_Sky_SS")
    private object FilterSelectBlankEvent : FilterSelectEvent(category = "02", eventName = "")    // add filter name
    private object FilterSelectOtherEvent : FilterSelectEvent(category = "03", eventName = "")    // add filter name


    companion object FilterSelectTracker : EventTracker, FilterTracker {

        /**
         * Reads the camera's manager, while FilterAdjustEvent reads the photo screen's (original).
         */
        override fun currentFilter(): Filter = FilterManager.peach.currentFilter.second


        fun trackCurrentFilter(context: Context) {
            // Whitespace is stripped and the nickname lowercased in the device's default locale
            // before its first letter is upper-cased. "Blue Sky" becomes "Bluesky", then
            // "FR02_" is put in front.
            val filterName = FilterSelectBlankEvent.buildNameWith(currentFilter().nickname.replace("\\s".toRegex(), "").lowercase(Locale.getDefault()).replaceFirstChar { it.titlecase(Locale.getDefault()) })
            logEvent(context, filterName, EventParams.empty())
        }

        /**
         * Normalises a nickname supplied by the caller the same way as trackCurrentFilter but uses
         * category "03", so "Night Mode" becomes "FR03_Nightmode".
         */
        fun trackFilterNickname(context: Context, filterNickname: String) {
            val filterName = FilterSelectOtherEvent.buildNameWith(filterNickname.replace("\\s".toRegex(), "").lowercase(Locale.getDefault()).replaceFirstChar { it.titlecase(Locale.getDefault()) })
            logEvent(context, filterName, EventParams.empty())
        }

        /**
         * Logs two events in order, color first and then sky, each under category "01" and passed
         * to FilterTracker.
         */
        fun trackAdjustColorAndSky(context: Context) {
            logColorAdjust(context, SelectColorSsEvent.fullName())
            logSkyAdjust(context, SelectSkySsEvent.fullName())
        }

        override fun logColorAdjust(context: Context, eventName: String) {
            super.logColorAdjust(context, eventName)
        }

        override fun logSkyAdjust(context: Context, eventName: String) {
            super.logSkyAdjust(context, eventName)
        }

        override fun adjustParams(type: Filter.Type, startValue: Int): EventParams {
            return super.adjustParams(type, startValue)
        }


        /**
         * Forwards unchanged to EventTracker's implementation; both nickname methods end in this
         * call.
         */
        override fun logEvent(context: Context, event: String, params: Bundle) {
            super.logEvent(context, event, params)
        }


    }

}
