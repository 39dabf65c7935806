/*
 * Logs review events. The view event carries no parameter. The agree outcome is logged under a
 * single event whose parameter, ReviewAgreeOn or ReviewAgreeOff, depends on which launcher the
 * caller invokes, not on any stored state.
 */
package app.analytics

import android.content.Context
import app.analytics.launch.ActionLauncher
import app.analytics.params.*

sealed class ReviewShortcut(
    identifier: String = "PO",
    code: String,
    eventName: String
    ) : AnalyticsEvent(identifier, code, eventName) {
    private object REVIEW_VIEW : ReviewShortcut(code = "01", eventName = "Review_View")
    private object REVIEW_AGREE : ReviewShortcut(code = "02", eventName = "Review_Agree")

    companion object : ActionLauncher {

        fun launchReviewAgreeOn(context : Context) =
            logEvent(context, REVIEW_AGREE.fullName(), ReviewAgreeOn.toBundle())

        fun launchReviewAgreeOff(context : Context) =
            logEvent(context, REVIEW_AGREE.fullName(), ReviewAgreeOff.toBundle())

        fun launchReviewView(context: Context) =
            logEvent(context, REVIEW_VIEW.fullName(), EmptyParam.empty())
    }
}
