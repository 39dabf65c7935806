/*
 * A presenter enables or disables all controls at once and refreshes each toggle's icon after that
 * setting changes.
 */
package cameracontrols

import app.base.FeedbackView
import app.camera.settings.ZoomLevel

/** The camera settings panel: grid, torch, timer and silent shutter. */
interface CameraControlsView : FeedbackView {
    fun setControlsEnabled(enabled: Boolean)

    fun updateFlashIcon(value: Boolean)

    fun updateGridIcon(value: Boolean)

    fun updateTimerIcon(seconds: ZoomLevel)

    fun updateSilentIcon(value: Boolean)
}
