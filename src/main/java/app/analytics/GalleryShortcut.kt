/*
 * Logs five gallery events that carry no parameter. Each launcher sends the event's fullName()
 * with EmptyParam.empty() through logEvent. The event objects are private, so these companion
 * functions are the only way to log them. All of them share the default identifier.
 */
package app.analytics

import android.content.Context
import app.analytics.launch.ActionLauncher
import app.analytics.params.*

sealed class GalleryShortcut(
    identifier: String = "SP",
    code: String,
    eventName: String
) : AnalyticsEvent(identifier, code, eventName) {
    private object PICTURE : GalleryShortcut(code = "01", eventName = "Select_Picture_View")
    private object SWIPE_SELECT : GalleryShortcut(code = "03", eventName = "Swipe_Select")
    private object BACK_GALLERY : GalleryShortcut(code = "02", eventName = "Back_Gallery")
    private object EDIT : GalleryShortcut(code = "02", eventName = "Edit")
    private object SHARE : GalleryShortcut(code = "04", eventName = "Share")

    // Launchers take a Context only to hand it to logEvent; none of them reads app state.
    companion object : ActionLauncher {
        fun launchBackGallery(context: Context) =
            logEvent(context, BACK_GALLERY.fullName(), EmptyParam.empty())

        fun launchEdit(context: Context) =
            logEvent(context, EDIT.fullName(), EmptyParam.empty())

        fun launchSwipeSelect(context: Context) =
            logEvent(context, SWIPE_SELECT.fullName(), EmptyParam.empty())

        fun launchShare(context: Context) =
            logEvent(context, SHARE.fullName(), EmptyParam.empty())

        fun launchSelectPicture(context: Context) =
            logEvent(context, PICTURE.fullName(), EmptyParam.empty())
    }
}
