/*
 * Implementers receive a single callback when the camera starts.
 */
package controls

/** Told when the camera has opened and shows its first frame. */
interface CameraControlsListener {
    fun onCameraStarted()
}
