/*
 * Returns true when the legacy camera API reports at least one camera; zero cameras means
 * unsupported.
 */
package device

import android.hardware.Camera

/** Whether this device can run the camera screen: it has a camera. */
object DeviceSupport {
    fun isSupported(): Boolean = Camera.getNumberOfCameras() > 0
}
