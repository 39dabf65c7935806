/*
 * Grid overlay switch; next flips between ON and OFF, with no third value.
 */
package app.camera.settings

/** The grid overlay, on or off. */
enum class FilterMode {
    ON, OFF;

    fun isEnabled() = this == ON

    fun next() = if (this == ON) OFF else ON
}
