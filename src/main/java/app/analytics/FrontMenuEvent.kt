/*
 * Names and logs front-menu actions under the "FM" prefix. Each private object holds a category
 * code and event name, and the companion FrontMenuTracker hands the built name with empty
 * parameters to EventTracker's logEvent, so FrontViewEvent becomes "FM02_Front_View".
 */
package app.analytics

import android.content.Context
import android.os.Bundle

import params.EventParams
import tracker.EventTracker

internal sealed class FrontMenuEvent(identifier: String = "FM",
                                     private val category: String,
                                     private val eventName: String) : AnalyticsEvent(identifier, category, eventName) {
    override fun getEventName() = eventName

    override fun getCategory() = category


    /**
     * Camera and gallery choices share category "01" and differ only by event name, giving
     * "FM01_Camera" and "FM01_Gallery".
     */
    private object CameraOpenEvent : FrontMenuEvent(category = "01", eventName = "Camera")
    private object GalleryOpenEvent : FrontMenuEvent(category = "01", eventName = "Gallery")
    private object FrontViewEvent : FrontMenuEvent(category = "02", eventName = "Front_View")
    private object FrontPreferencesEvent : FrontMenuEvent(category = "03", eventName = "Front_Preferences")

    companion object FrontMenuTracker : EventTracker {

        fun trackCameraOpen(context: Context) {
            logEvent(context, CameraOpenEvent.fullName(), EventParams.empty())
        }

        fun trackGalleryOpen(context: Context) {
            logEvent(context, GalleryOpenEvent.fullName(), EventParams.empty())
        }

        fun trackFrontPreferences(context: Context) {
            logEvent(context, FrontPreferencesEvent.fullName(), EventParams.empty())
        }

        fun trackFrontView(context: Context) {
            logEvent(context, FrontViewEvent.fullName(), EventParams.empty())
        }

        /**
         * Forwards unchanged to EventTracker's implementation; every track method here ends in
         * this call.
         */
        override fun logEvent(context: Context, event: String, params: Bundle) {
            super.logEvent(context, event, params)
        }
    }

}
