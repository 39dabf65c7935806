/*
 * Lets a pipeline pass layout and tilt to its filters: the output size, the mirror flag, and a
 * viewport value. The value is either fixed for a save or updated frame by frame.
 */
package app.filter.abstracts

/**
 * A filter that follows the output size, the mirror setting and the device tilt (the viewport
 * values of [app.bitmap.ViewportState]).
 */
interface SizedFilter {
    /** A fixed viewport keeps [viewport] for every frame (a save); otherwise frames follow [updateViewport]. */
    fun applyViewport(fixed: Boolean, viewport: Float)

    /**
     * Sets the value that live frames follow when the viewport is not fixed.
     */
    fun updateViewport(viewport: Float)

    fun setSize(width: Int, height: Int)

    fun setMirrorEnabled(enabled: Boolean)
}
