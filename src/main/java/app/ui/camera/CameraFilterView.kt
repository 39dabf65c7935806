/*
 * One call turns the sky toggle on or off.
 */
package app.ui.camera

/** The camera's filter strip: the sky AI toggle is usable only while a sky can be detected. */
interface CameraFilterView {
    fun setSkyEnabled(value: Boolean)
}
