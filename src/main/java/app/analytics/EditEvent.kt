/*
 * Names and logs edit-screen actions under the "ED" prefix. Each private object pairs a category
 * code with an event name, and the companion EditTracker passes the built name with empty
 * parameters to EventTracker's logEvent, so SaveEvent becomes "ED01_Save". Unlike the other
 * trackers in this package, EditTracker does not override logEvent, so its calls reach the
 * interface's implementation directly.
 */
package app.analytics

import android.content.Context

import params.EventParams
import tracker.EventTracker

internal sealed class EditEvent(identifier: String = "ED",
                                private val category: String,
                                private val eventName: String) : AnalyticsEvent(identifier, category, eventName) {
    override fun getEventName() = eventName

    override fun getCategory() = category


    private object SaveEvent : EditEvent(category = "01", eventName = "Save")
    private object ShareEvent : EditEvent(category = "02", eventName = "Share")
    private object FullScreenViewEvent : EditEvent(category = "04", eventName = "FullScreen_View")
    private object BackGalleryEvent : EditEvent(category = "05", eventName = "Back_Gallery")
    private object EditExitEvent : EditEvent(category = "06", eventName = "Edit_Exit")
    private object AiEvent : EditEvent(category = "07", eventName = "AI_")


    companion object EditTracker : EventTracker {

        /**
         * Appends the switch state after "AI_", giving "ED07_AI_True" or "ED07_AI_False"; the
         * state is carried only in the name.
         */
        fun trackAi(context: Context, isOn: Boolean) {
            logEvent(context, AiEvent.fullName() + (if (isOn) "True" else "False"), EventParams.empty())
        }

        fun trackNone(context: Context) {
        }

        fun trackSave(context: Context) {
            logEvent(context, SaveEvent.fullName(), EventParams.empty())
        }

        fun trackShare(context: Context) {
            logEvent(context, ShareEvent.fullName(), EventParams.empty())
        }

        fun trackBackGallery(context: Context) {
            logEvent(context, BackGalleryEvent.fullName(), EventParams.empty())
        }

        fun trackEditExit(context: Context) {
            logEvent(context, EditExitEvent.fullName(), EventParams.empty())
        }

        fun trackFullScreenView(context: Context) {
            logEvent(context, FullScreenViewEvent.fullName(), EventParams.empty())
        }

    }

}
