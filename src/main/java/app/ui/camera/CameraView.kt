/*
 * The top bar's view contract: its presenter updates the more, ratio, rotate and back icons and
 * shows or hides the controls.
 */
package app.ui.camera

import app.base.FeedbackView
import app.camera.settings.AspectRatio

/** The camera screen's top bar: back, settings panel, camera switch and aspect ratio. */
interface CameraView : FeedbackView {
    fun updateMoreIcon(hasTimer: Boolean, hasRotate: Boolean)

    fun updateRatioIcon(ratio: AspectRatio, isFull: Boolean)

    fun updateRotateIcon(hasRotate: Boolean)

    fun updateBackIcon(hasBack: Boolean)

    fun setControlsVisible(visible: Boolean)
}
