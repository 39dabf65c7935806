/*
 * Lists what the presenter can ask of the camera's bottom bar: the shutter animation and its
 * reset, enabling the controls, the filter and gallery icons, and switching to the compact layout
 * when the filter list is open.
 */
package app.camera

import app.base.FeedbackView

/** The camera screen's bottom bar: filter and gallery buttons, the shutter and the extra panel. */
interface CameraView : FeedbackView {
    fun startShutterAnimation()

    fun resetShutter()

    fun setControlsEnabled(enabled: Boolean)

    fun setFilterIcon(hasFilter: Boolean, isSuperLens: Boolean, isSnapshot: Boolean)

    fun setShutterMode(isGift: Boolean)

    fun updateGalleryIcon(hasItems: Boolean)

    fun showPlaceholder()

    fun updateLayoutForMode(isCompactMode: Boolean)

    fun showControls()
}
