/*
 * Holds one process-wide set of camera settings that the camera classes read and write between
 * opens. CameraManager.start seeds the camera id and exposure through applyParams,
 * CameraManager.onCameraCreated stores rotation and mirroring, and CameraPreview.onTextureResized
 * stores the chosen preview, picture and crop sizes. Until those steps run, the getters return the
 * defaults: camera id 0, null sizes and zero values.
 */
package app.camera;

import android.hardware.Camera;
import android.util.Size;

import app.util.Logger2;
import snapshot.CameraSnapshot;

public class CameraConfig {
    private static final String TAG = "c";
    /**
     * Defaults to camera 0 until applyParams or setCameraId runs; CameraPreview reads it each time
     * it reopens the camera.
     */
    private int cameraId = 0;
    private boolean mirrored;
    private Size previewSize;
    /**
     * Holds the 0–100 progress value, not a device compensation step; CameraManager stores it only
     * after the device accepts the matching parameters.
     */
    private int exposureLevel;
    private Size pictureSize;
    private Size cropSize;
    private int displayRotation;

    private CameraConfig() {
        Logger2.verbose(TAG, "getInstance: create instance");
    }

    /**
     * Package-private, so code outside app.camera reaches the instance through
     * CameraSession.getCameraConfig.
     */
    static CameraConfig getInstance() {
        return CameraConfigHolder.get();
    }

    private void logSupportedCameras() {
        Logger2.verbose(TAG, "debugSupportedCameraList: Start print CameraIdList");
        Logger2.verbose(TAG, "debugSupportedCameraList: CameraIdListSize - " + Camera.getNumberOfCameras());

        // Re-queries the camera count on each pass, and ids facing neither front nor back are left
        // out of the log.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                Logger2.verbose(TAG, "debugSupportedCameraList: ID = " + i + ", CAMERA_FACING_FRONT");
            } else if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                Logger2.verbose(TAG, "debugSupportedCameraList: ID = " + i + ", CAMERA_FACING_BACK");
            }
        }

        Logger2.verbose(TAG, "debugSupportedCameraList: End print CameraIdList");
    }

    public int getCameraId() {
        return cameraId;
    }

    public int getDisplayRotation() {
        return displayRotation;
    }

    public int getExposureLevel() {
        return exposureLevel;
    }

    public Size getPictureSize() {
        return pictureSize;
    }

    public Size getCropSize() {
        return cropSize;
    }


    void applyParams(CameraSnapshot cameraSettings) {
        this.cameraId = cameraSettings.getCameraId();
        this.exposureLevel = cameraSettings.getExposureLevel();
        logSupportedCameras();
    }

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    public void setDisplayRotation(int displayRotation) {
        this.displayRotation = displayRotation;
    }

    public void setExposureLevel(int exposureLevel) {
        this.exposureLevel = exposureLevel;
    }

    public void setPreviewSize(Size previewSize) {
        this.previewSize = previewSize;
    }

    public void setPictureSize(Size pictureSize) {
        this.pictureSize = pictureSize;
    }

    public void setCropSize(Size cropSize) {
        this.cropSize = cropSize;
    }

    public boolean isMirrored() {
        return mirrored;
    }

    public void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
    }

    /**
     * Holder class: the JVM creates INSTANCE once, when get() first loads this class, so the first
     * getInstance call builds it.
     */
    private static abstract class CameraConfigHolder {
        private static final CameraConfig INSTANCE = new CameraConfig();

        static CameraConfig get() {
            return INSTANCE;
        }
    }
}
