/*
 * Turns camera-screen actions into analytics event names and hands them, with a parameter Bundle,
 * to EventTracker's logEvent. Each private object fixes a category code and event name on top of
 * the shared "MA" prefix, and fullName() joins them, so ShootEvent yields "MA01_Shoot". Callers
 * use only the companion AnalysisTracker. trackExposure and trackFocusMode read App.cameraState at
 * call time to choose their bundle, so they report whatever the camera state holds at that moment.
 */
package app.analytics

import android.content.Context
import android.os.Bundle

import com.dorvira.picnic.App

import params.AiOffParams
import params.AiOnParams
import params.CenterAlign
import params.EventParams
import params.NonCenterAlign
import params.SkyLevel0
import params.SkyLevelMinus1
import params.SkyLevelMinus2
import params.SkyLevelPlus1
import params.SkyLevelPlus2
import app.camera.settings.Alignment
import tracker.EventTracker

/**
 * Subclasses pass only category and eventName; none of them overrides the "MA" default identifier.
 */
internal sealed class AnalysisEvent(identifier: String = "MA",
                                    private val category: String,
                                    private val eventName: String) : AnalyticsEvent(identifier, category, eventName) {
    override fun getEventName() = eventName

    override fun getCategory() = category


    private object ShootEvent : AnalysisEvent(category = "01", eventName = "Shoot")
    private object FocusSsEvent : AnalysisEvent(category = "02", eventName = "Focus_SS")
    private object ExposureSsEvent : AnalysisEvent(category = "03", eventName = "Exposure_SS")
    private object CameraViewEvent : AnalysisEvent(category = "05", eventName = "Camera_View")
    private object CameraExitEvent : AnalysisEvent(category = "06", eventName = "Camera_Exit")
    private object AnalyzingViewEvent : AnalysisEvent(category = "07", eventName = "Analyzing_View")
    private object AiAnalysisEvent : AnalysisEvent(category = "08", eventName = "AI_")
    private object AutoAnalyzingSsEvent : AnalysisEvent(category = "09", eventName = "Auto_Analyzing_SS")
    /**
     * Shares category "01" with ShootEvent, so only the event name tells the two apart, as
     * "MA01_Volume_Shoot".
     */
    private object VolumeShootEvent : AnalysisEvent(category = "01", eventName = "Volume_Shoot")


    companion object AnalysisTracker : EventTracker {

        fun trackAnalyzingView(context: Context) {
            logEvent(context, AnalyzingViewEvent.fullName(), EventParams.empty())
        }

        /**
         * The switch state is appended after the fullName's trailing "AI_", giving "MA08_AI_True"
         * or "MA08_AI_False"; the state lives in the name, so no parameters are sent.
         */
        fun trackAiAnalysis(context: Context, isOn: Boolean) {
            logEvent(context, AiAnalysisEvent.fullName() + (if (isOn) "True" else "False"), EventParams.empty())
        }

        /**
         * Both branches log the same "MA09_Auto_Analyzing_SS" name; only the parameter bundle
         * records whether the switch is on.
         */
        fun trackAutoAnalyzing(context: Context, isOn: Boolean) {
            if (isOn) {
                logEvent(context, AutoAnalyzingSsEvent.fullName(), AiOnParams.toBundle())
            } else {
                logEvent(context, AutoAnalyzingSsEvent.fullName(), AiOffParams.toBundle())
            }
        }

        fun trackExposure(context: Context) {
            val skyValue = App.cameraState.exposureLevel
            // Offset from the middle level, rounded to one decimal place
            val level = Math.round((skyValue - 50) * 0.04f * 10.0) / 10.0
            // An exposure level of 75 gives (75 - 50) * 0.04 = 1.0, which is scaled to 10, rounded
            // and divided back to 1.0, so the Plus1 bundle is sent. A level of 78 gives 1.12,
            // which rounds to 1.1 and falls in the Plus2 band. Because level is rounded to one
            // decimal, the five bands leave no gap inside -2.0..2.0, but a level outside that
            // range sends no event.
            if (level == 0.0) {
                logEvent(context, ExposureSsEvent.fullName(), SkyLevel0.toBundle())
            } else if (level in 1.1..2.0) {
                logEvent(context, ExposureSsEvent.fullName(), SkyLevelPlus2.toBundle())
            } else if (level in 0.1..1.0) {
                logEvent(context, ExposureSsEvent.fullName(), SkyLevelPlus1.toBundle())
            } else if (level in -1.0..-0.1) {
                logEvent(context, ExposureSsEvent.fullName(), SkyLevelMinus1.toBundle())
            } else if (level in -2.0..-1.1) {
                logEvent(context, ExposureSsEvent.fullName(), SkyLevelMinus2.toBundle())
            }
        }

        fun trackNone(context: Context) {

        }

        /**
         * Only CENTER and NON_CENTER send an event, both under "MA02_Focus_SS"; the bundle says
         * which alignment was current.
         */
        fun trackFocusMode(context: Context) {
            val key = App.cameraState.focusPoint
            when (key) {
                Alignment.CENTER -> logEvent(context, FocusSsEvent.fullName(), CenterAlign.toBundle())
                Alignment.NON_CENTER -> logEvent(context, FocusSsEvent.fullName(), NonCenterAlign.toBundle())
            }
        }

        fun trackCameraExit(context: Context) {
            logEvent(context, CameraExitEvent.fullName(), EventParams.empty())
        }

        fun trackShoot(context: Context) {
            logEvent(context, ShootEvent.fullName(), EventParams.empty())
        }

        fun trackVolumeShoot(context: Context) {
            logEvent(context, VolumeShootEvent.fullName(), EventParams.empty())
        }

        fun trackCameraView(context: Context) {
            logEvent(context, CameraViewEvent.fullName(), EventParams.empty())
        }

        /**
         * Forwards unchanged to EventTracker's own logEvent; every track method above funnels
         * through here.
         */
        override fun logEvent(context: Context, event: String, params: Bundle) {
            super.logEvent(context, event, params)
        }
    }

}
