/*
 * Reads the legacy Camera API info for a camera id afresh on each call, and derives from it the
 * preview rotation and whether the camera faces front.
 */
package app.orientation;

import android.hardware.Camera;

/**
 * Preview rotation and mirroring of a camera for the portrait screen, from its CameraInfo.
 */
public final class CameraOrientation {
    private CameraOrientation() {}

    /** The clockwise rotation that shows the camera's image upright on a portrait display. */
    public static int getDisplayRotation(int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // For example, a front camera at 270 gives (360 - 270) % 360 = 90. The % 360 keeps 0 at 0
        // instead of 360.
        Camera.getCameraInfo(cameraId, info);
        // A front camera's image is mirrored, so its rotation runs the other way.
        return isMirrored(info) ? (360 - info.orientation) % 360 : info.orientation;
    }

    public static boolean isMirrored(int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        return isMirrored(info);
    }

    private static boolean isMirrored(Camera.CameraInfo info) {
        // Only front-facing cameras count as mirrored.
        return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }
}
