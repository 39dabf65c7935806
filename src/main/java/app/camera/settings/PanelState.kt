/*
 * Panel open or closed; next toggles between the two values.
 */
package app.camera.settings

/** The camera settings panel, open or closed. */
enum class PanelState {
    OPEN, CLOSE;

    fun isOpen() = this == OPEN

    fun next() = if (this == OPEN) CLOSE else OPEN
}
