package app.bitmap

/**
 * This is process-wide state held in the companion, so every caller reads and writes the same
 * values.
 */
abstract class ViewportState {
    companion object {
        private var rotation: Int = 0
        private var captureRotation: Int = 0
        private var tilt: Float = 0f
        private var captureTilt: Float = 0f

        fun setRotation(degrees: Int) {
            rotation = degrees
        }

        fun getRotation(): Int {
            return rotation
        }

        fun setCaptureRotation(degrees: Int) {
            captureRotation = degrees
        }

        fun getCaptureRotation(): Int {
            return captureRotation
        }

        fun setTilt(value: Float) {
            tilt = value
        }

        fun getTilt (): Float {
            return tilt
        }

        fun setCaptureTilt(value: Float) {
            captureTilt = value
        }

        fun getCaptureTilt (): Float {
            return captureTilt
        }

        /** The tilt kept at the last capture, which a saved image is turned by. */
        fun capturedTilt(): Float = captureTilt

        /** The live tilt, which the preview follows. */
        fun liveTilt(): Float = tilt

        fun setRotationNormalized (degrees: Int) {
            var normalized = degrees

            // A single 360 is added, so -90 becomes 270, but -450 stays -90.
            if (normalized < 0) {
                normalized += 360
            }

            setRotation(normalized)
        }

        /**
         * Negates the given value and stores it normalized as the rotation.
         */
        fun setRotationInverted (degrees: Int) {
            // For example, 90 is stored as 270.
            setRotationNormalized(degrees * -1)
        }

        /**
         * Copies the rotation into the capture rotation and the live
         * tilt into the capture tilt.
         */
        fun keepForCapture () {
            // Afterwards the capture rotation and tilt equal the live ones.
            setCaptureRotation(rotation)
            setCaptureTilt(tilt)
        }
    }
}
