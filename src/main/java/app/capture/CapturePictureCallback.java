package app.capture;

import android.hardware.Camera;

/**
 * Receives the JPEG bytes of a picture taken through CameraManager.takePicture.
 */
public interface CapturePictureCallback extends Camera.PictureCallback {
}
