/*
 * Turns orientation events into a running angle and pushes it, with the tilt, to ViewportState.
 * The angle persists between calls, so the sign of a turn depends on the previous value.
 */
package com.dorvira.picnic.ui.common

import app.bitmap.ViewportState
import orientation.Orientation
import orientation.OrientationManager

/**
 * A simple class that does [ViewportState.setRotationInverted] and [ViewportState.setTilt] together.
 */
class OrientationAngleListener : OrientationManager.RotationListener {

    private var angle: Float = 0.0f

    override fun onTiltChanged(orientation: Orientation, tilt: Float) {
        when (orientation) {
            Orientation.LANDING -> {}
            Orientation.LEFT -> {
                // From 180 this yields 270; from any other angle it yields -90.
                angle = if (angle == 0f || angle == -180f || angle != 180f) -90f
                else 270f
            }
            Orientation.RIGHT -> {
                // From -180 this yields -270; from any other angle it yields 90.
                angle = if (angle == 0f || angle != -180f) 90f
                else -270f
            }
            Orientation.TOP -> {
                // 270 becomes 360, -270 becomes -360, and anything else becomes 0.
                angle = if (angle == 270f) 360f
                else if (angle == -270f) -360f
                else 0f
            }
            Orientation.BOTTOM -> {
                // Yields -180 only when the previous angle was -90 or -270, otherwise 180.
                angle = if (angle == 90f) 180f
                else if (angle == -90f) -180f
                else if (angle == 270f) 180f
                else if (angle == -270f) -180f
                else 180f
            }
        }

        // ViewportState is updated only for a positive tilt, but the angle above changes either
        // way.
        if (tilt > 0) {
            ViewportState.setRotationInverted(angle.toInt())
            ViewportState.setTilt(tilt)
        }
    }

    override fun onOrientationHeading(orientation: Orientation, heading: Int) {}
}
