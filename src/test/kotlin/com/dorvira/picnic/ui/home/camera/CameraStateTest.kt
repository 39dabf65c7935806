/*
 * Checks that each of the app-wide camera state's three setters reaches only the listeners
 * registered for its own field, in call order. It also checks that a new aspect ratio is written
 * through to CameraSettings. It runs under Robolectric because the state is taken from App.
 */
package com.dorvira.picnic.ui.home.camera

import app.camera.settings.AspectRatio
import app.camera.settings.CameraSettings
import app.camera.settings.FlashMode
import app.camera.settings.PanelState
import com.dorvira.picnic.App
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CameraStateTest {

    @Test
    fun settersNotifyTheListenersOfTheirFieldAndPersistTheRatio() {
        val state = App.cameraState
        val seen = mutableListOf<Any>()
        state.modeListeners += object : CameraState.ModeListener {
            override fun onModeChanged(aspectRatio: AspectRatio) { seen += aspectRatio }
        }
        state.exposureListeners += object : CameraState.ExposureListener {
            override fun onExposureChanged(mode: FlashMode) { seen += mode }
        }
        state.stateListeners += object : CameraState.TimerListener {
            override fun onTimerChanged(panelState: PanelState) { seen += panelState }
        }

        state.setAspectRatio(AspectRatio.RATIO_1_1)
        state.setFlashMode(FlashMode.ON)
        state.setPanelState(PanelState.OPEN)

        // There is one entry per setter, in call order, so a setter that also fired another
        // field's listener, or fired twice, would leave extra entries and fail here.
        assertEquals(listOf(AspectRatio.RATIO_1_1, FlashMode.ON, PanelState.OPEN), seen)
        assertEquals(AspectRatio.RATIO_1_1, state.aspectRatio)
        assertEquals(AspectRatio.RATIO_1_1, CameraSettings.aspectRatio)
    }
}
