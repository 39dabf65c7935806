package snapshot

/** The camera and exposure that CameraState hands to CameraManager.start when the camera opens. */
data class CameraSnapshot(val cameraId: Int, val exposureLevel: Int)
