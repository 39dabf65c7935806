/*
 * Logs two camera-mode analytics events from the companion object. Each launcher reads current app
 * state, picks a parameter object from it, and passes that object's bundle with the event's
 * fullName() to logEvent from ActionLauncher. The two event objects are private, so callers can
 * reach them only through these launchers. Neither object passes an identifier, so both use the
 * default one.
 */
package app.analytics

import android.content.Context
import app.analytics.launch.ActionLauncher
import app.analytics.params.*
import app.bitmap.ViewportState
import app.camera.settings.CameraSelector
import com.dorvira.picnic.App

sealed class CameraModeShortcut(
    identifier: String = "TO",
    code: String,
    eventName: String) : AnalyticsEvent(identifier, code, eventName) {

    private object CAMERA_FACING : CameraModeShortcut(code = "01", eventName = "Camera_Mode_SS")
    private object SCREEN_MODE : CameraModeShortcut(code = "02", eventName = "Screen_Mode_SS")

    companion object : ActionLauncher {
        fun launchCameraFacing(context: Context) =
            logEvent(context, CAMERA_FACING.fullName(), App.cameraState.cameraSelector.let {
                // Only FRONT maps to FacingFront; any other facing value logs FacingBack.
                when(it.currentFacing == CameraSelector.CameraFacing.FRONT) {
                    true -> FacingFront
                    false -> FacingBack
                }.toBundle()
            })

        fun launchScreenMode(context: Context) =
            logEvent(context, SCREEN_MODE.fullName(), ViewportState.getRotation().let {
                // A rotation of exactly 0 logs ScreenModeOn. Any other rotation, including negative
                // values, logs ScreenModeOff.
                when ( it == 0) {
                    true -> ScreenModeOn
                    false -> ScreenModeOff
                }.toBundle()
            })
    }
}
