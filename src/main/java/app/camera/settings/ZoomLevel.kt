/*
 * Timer choices with their seconds; next cycles ZERO, THREE, SEVEN, TEN, then back to ZERO.
 */
package app.camera.settings

/** The shutter timer: off, 3, 7 or 10 seconds. */
enum class ZoomLevel(private val seconds: Int) {
    ZERO(0), THREE(3), SEVEN(7), TEN(10);

    /**
     * Only ZERO, whose delay is 0 seconds, counts as off.
     */
    val isOn: Boolean get() = this != ZERO

    fun seconds() = seconds

    fun next() = values()[(ordinal + 1) % values().size]
}
