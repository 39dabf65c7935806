/*
 * Logs preference events. Three launchers turn a Boolean from App.config into an On or Off
 * parameter and send its bundle. launchNotice and launchVersion send EmptyParam.empty() instead.
 * Every event goes through logEvent with the fullName() of a private event object that keeps the
 * default identifier.
 */
package app.analytics

import android.content.Context
import app.analytics.launch.ActionLauncher
import app.analytics.params.*
import com.dorvira.picnic.App

sealed class PreferenceShortcut(
    identifier: String = "PR",
    code: String,
    eventName: String
    ) : AnalyticsEvent(identifier, code, eventName) {

    private object LOCATION : PreferenceShortcut(code = "01", eventName = "Location_SS")
    private object WATERMARK : PreferenceShortcut(code = "02", eventName = "Watermark_SS")
    private object SILENT : PreferenceShortcut(code = "03", eventName = "Silent_SS")
    private object NOTICE : PreferenceShortcut(code = "05", eventName = "Notice")
    private object VERSION : PreferenceShortcut(code = "06", eventName = "Version_info")

    companion object : ActionLauncher {

        fun launchLocation(context: Context) {
            val value = App.config.positionInfoSave

            // A when on a Boolean with true and false branches is exhaustive, so no else is
            // needed. The flag is read at call time, so the logged value is whatever the setting
            // holds then.
            val parameter = when (value) {
                true -> PositionInfoOn
                false -> PositionInfoOff
            }

            logEvent(context, LOCATION.fullName(), parameter.toBundle())
        }

        fun launchSilent(context: Context) {
            val value = App.config.silentTakePicture

            val parameter = when (value) {
                true -> SilentOn
                false -> SilentOff
            }

            logEvent(context, SILENT.fullName(), parameter.toBundle())
        }

        fun launchWatermark(context: Context) {
            val value = App.config.waterMarkSave

            val parameter = when (value) {
                true -> WatermarkOn
                false -> WatermarkOff
            }

            logEvent(context, WATERMARK.fullName(), parameter.toBundle())
        }

        /**
         * Notice and version events carry no state, so they take the empty parameter.
         */
        fun launchNotice(context: Context) =
            logEvent(context, NOTICE.fullName(), EmptyParam.empty())

        fun launchVersion(context: Context) =
            logEvent(context, VERSION.fullName(), EmptyParam.empty())
    }
}
