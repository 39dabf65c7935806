/*
 * setFixedTilt switches between holding degree and following the tilt; setTargetTilt supplies the
 * tilt to follow.
 */
package glfilter

/** A filter that turns its sky by the device tilt, or by a fixed angle. */
interface SkyTiltControl {
    fun setFixedTilt(onFixed: Boolean, degree: Float)

    fun setTargetTilt(degree: Float)
}
