/*
 * Torch switch; isEnabled is true only for ON, and next flips it.
 */
package app.camera.settings

/** The torch, on or off. */
enum class FlashMode {
    ON, OFF;

    fun isEnabled() = this == ON

    fun next() = if (this == ON) OFF else ON
}
