/*
 * Logs four camera-setting events. Each launcher reads one field of App.cameraState, maps it to a
 * parameter object, and sends that object's bundle under the event's fullName() through logEvent.
 * Each mapping is a when over an enum with no else branch. Adding a constant to one of those enums
 * therefore stops compilation until a matching branch is added here.
 */
package app.analytics

import android.content.Context
import app.analytics.launch.ActionLauncher
import app.analytics.params.*
import app.camera.settings.AspectRatio
import app.camera.settings.FilterMode
import app.camera.settings.FlashMode
import app.camera.settings.ZoomLevel
import com.dorvira.picnic.App

sealed class CameraShortcut(
    identifier: String = "MO",
    code: String,
    eventName: String
    ) : AnalyticsEvent(identifier, code, eventName) {

    private object SCREEN_RATE : CameraShortcut(code = "01", eventName = "Screen_Rate_SS")
    private object FLASH : CameraShortcut(code = "02", eventName = "Flash_SS")
    private object TIMER : CameraShortcut(code = "03", eventName = "Timer_SS")
    private object GRID : CameraShortcut(code = "04", eventName = "Grid_SS")

    /**
     * Every launcher reports the state as it is at the moment of the call. Call it after the
     * setting changes if the new value should be logged.
     */
    companion object : ActionLauncher {

        fun launchRatio(context: Context) {
            val value = App.cameraState.aspectRatio

            val parameter = when(value) {
                AspectRatio.RATIO_FULL -> RatioFull
                AspectRatio.RATIO_3_4  -> Ratio34
                AspectRatio.RATIO_1_1  -> Ratio11
            }

            logEvent(context, SCREEN_RATE.fullName(), parameter.toBundle())
        }

        fun launchFlash(context: Context) {
            val value = App.cameraState.flashMode
            val parameter = when (value) {
                FlashMode.ON -> FlashOn
                FlashMode.OFF -> FlashOff
            }

            logEvent(context, FLASH.fullName(), parameter.toBundle())
        }

        /**
         * gridMode holds FilterMode values, and ON and OFF map to GridOn and GridOff.
         */
        fun launchGrid(context: Context) {
            val value = App.cameraState.gridMode
            val parameter = when (value) {
                FilterMode.ON -> GridOn
                FilterMode.OFF -> GridOff
            }

            logEvent(context, GRID.fullName(), parameter.toBundle())
        }

        fun launchTimer(context: Context) {
            val value = App.cameraState.timerMode
            val parameter = when (value) {
                ZoomLevel.ZERO -> Zoom0
                ZoomLevel.THREE -> Zoom3
                ZoomLevel.SEVEN -> Zoom7
                ZoomLevel.TEN -> Zoom10
            }

            logEvent(context, TIMER.fullName(), parameter.toBundle())
        }
    }
}
