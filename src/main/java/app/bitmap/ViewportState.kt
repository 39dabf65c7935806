package app.bitmap

/**
 * This is process-wide state held in the companion, so every caller reads and writes the same
 * values.
 */
abstract class ViewportState {
    companion object {
        private var viewWidth: Int = 0
        private var viewHeight: Int = 0
        private var scaleX: Float = 0f
        private var scaleY: Float = 0f

        fun setViewWidth(width: Int) {
            viewWidth = width
        }

        fun getViewWidth(): Int {
            return viewWidth
        }

        fun setViewHeight(height: Int) {
            viewHeight = height
        }

        fun getViewHeight(): Int {
            return viewHeight
        }

        fun setScaleX(scale: Float) {
            scaleX = scale
        }

        fun getScaleX (): Float {
            return scaleX
        }

        fun setScaleY(scale: Float) {
            scaleY = scale
        }

        fun getScaleY (): Float {
            return scaleY
        }

        /** The tilt kept at the last capture, which a saved image is turned by. */
        fun fitViewport(): Float = scaleY

        /** The live tilt, which the preview follows. */
        fun fillViewport(): Float = scaleX

        fun setViewWidthNormalized (width: Int) {
            var normalized = width

            // A single 360 is added, so -90 becomes 270, but -450 stays -90.
            if (normalized < 0) {
                normalized += 360
            }

            setViewWidth(normalized)
        }

        /**
         * Negates the given value and stores it normalized as the view width.
         */
        fun setViewWidthInverted (width: Int) {
            // For example, 90 is stored as 270.
            setViewWidthNormalized(width * -1)
        }

        /**
         * Copies the view width into the view height and the horizontal
         * scale into the vertical scale.
         */
        fun copyWidthToHeight () {
            // Afterwards the height and vertical scale equal the width and horizontal scale.
            setViewHeight(viewWidth)
            setScaleY(scaleX)
        }
    }
}
