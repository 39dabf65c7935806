/*
 * Connects the camera view, the CameraPreview that owns the hardware, and the shared CameraConfig,
 * and relays preview lifecycle events to one CameraManagerListener. create wires the view and
 * window manager and builds the preview with this object as its listener. start must then run
 * before any camera callback, because each callback forwards to the listener that start stores.
 * The calls that touch the device (exposure, flash, focus, capture, restart) first check the
 * preview's device and return early, or return false, once it is released.
 */
package app.camera;

import android.hardware.Camera;
import android.util.Size;
import android.view.WindowManager;

import com.dorvira.camera_common.camera1.view.CameraViewEx;
import com.dorvira.camera_common.camera1.view.FrameRequest;

import app.capture.CapturePictureCallback;
import app.capture.CaptureShutterCallback;
import app.filter.base.FilterTarget;
import app.orientation.CameraOrientation;
import app.preview.PreviewController;
import focus.FocusListener;
import snapshot.CameraSnapshot;
import app.util.Logger2;

import java.util.List;

public class CameraManager implements CameraPreview.PreviewListener, CameraSession {
    private static final String TAG = "i";
    /**
     * Shared by all instances, and passed to the device only when a shutter sound is requested.
     */
    private static final Camera.ShutterCallback SHUTTER_CALLBACK = new CaptureShutterCallback();
    private CameraViewEx cameraView;
    private CameraPreview preview;
    private CameraManagerListener listener;
    private WindowManager windowManager;

    private CameraManager() {}

    public static CameraManager create(CameraViewEx cameraPreviewView, WindowManager windowManager) {
        CameraManager manager = new CameraManager();
        manager.cameraView = cameraPreviewView;
        manager.windowManager = windowManager;
        manager.preview = CameraPreview.create(manager);
        return manager;
    }

    @Override
    public void onCameraOpened() {
        Logger2.verbose(TAG, "onCompletedCameraOpen: ");
        listener.onOpened();
    }

    @Override
    public void onPreviewStarted() {
        listener.onStarted();
    }

    @Override
    public void onCameraReleased() {
        Logger2.verbose(TAG, "onReleasedCameraInstance: ");
        listener.onReleased();
    }

    @Override
    public void onCameraCreated(Camera camera, int cameraId) {
        // Rotation and mirroring come from the camera id, then go to the view, CameraConfig and
        // PreviewController so that all three agree.
        int displayRotation = CameraOrientation.getDisplayRotation(cameraId);
        boolean isMirrored = CameraOrientation.isMirrored(cameraId);

        cameraView.setOrientation(displayRotation, false, isMirrored);
        // Runs right after a camera opens and before CameraPreview reads its parameters, so the
        // exposure applied here is part of the parameters it sets later.
        setExposureCompensation(CameraConfig.getInstance().getExposureLevel());
        Logger2.verbose(TAG, "onCreatedCameraInstance: ");
        CameraConfig.getInstance().setDisplayRotation(displayRotation);
        CameraConfig.getInstance().setMirrored(isMirrored);
        PreviewController.getInstance().setOrientation(displayRotation, isMirrored);
    }

    @Override
    public void onCameraOpenFailed(String error) {
        Logger2.verbose(TAG, "onFailedCameraOpen: ");
        listener.onOpenFailed(error);
    }

    @Override
    public void onSizeSelected(Size previewSize) {
        cameraView.setPreviewSize(previewSize);
    }

    @Override
    public CameraConfig getCameraConfig() {
        return CameraConfig.getInstance();
    }

    @Override
    public void setPreviewView(FrameRequest imageRequest) {
        cameraView.capture(imageRequest);
    }

    @Override
    public void setExposureCompensation(int progress) {
        try {
            CameraDevice device = preview.getDevice();
            if (device.isReleased()) {
                return;
            }
            Camera.Parameters parameters = device.getParameters();
            int maxExposureLevel = parameters.getMaxExposureCompensation();
            int minExposureLevel = parameters.getMinExposureCompensation();
            int range = maxExposureLevel - minExposureLevel;
            // A zero range means the device has no compensation, so nothing is set or stored.
            if (range != 0) {
                // Maps progress 0–100 linearly across the range, centred on 50; with min -12 and
                // max 12 (range 24), progress 75 gives round(0.24 × 25) = 6 and progress 0 gives
                // -12.
                parameters.setExposureCompensation(Math.round(range / 100.0f * (progress - 50)));
                if (device.setParameters(parameters)) {
                    // The progress is remembered only when the device accepted it, so
                    // onCameraCreated reapplies the last accepted value to the next camera.
                    CameraConfig.getInstance().setExposureLevel(progress);
                }
            }
        } catch (RuntimeException e) {
            // Any runtime failure, including a null from getParameters, leaves both the device and
            // the stored level unchanged.
            return;
        }
    }

    public void setFrameCallback(FocusListener callback) {
        preview.setFrameCallback(callback);
    }

    public void setViewListener(FilterTarget filterTarget) {
        cameraView.setFilter(filterTarget);
    }

    /**
     * Returns false when released, when torch mode is unsupported, or when applying the parameters
     * throws.
     */
    public boolean setFlashEnabled(boolean enable) {
        try {
            CameraDevice device = preview.getDevice();
            if (device.isReleased()) {
                return false;
            }
            Camera.Parameters parameters = device.getParameters();
            List<String> flashModes = parameters.getSupportedFlashModes();
            // A null list means the device reports no flash modes; only torch mode is used here,
            // so enabling and disabling both require it.
            if (flashModes == null || !flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                return false;
            }
            if (enable) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            } else {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            }
            device.setParameters(parameters);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    public boolean focusAt(float x, float y) {
        if (preview.getDevice().isReleased()) {
            return false;
        }
        cameraView.requestFocus(x, y);
        return true;
    }

    public void start(CameraManagerListener listener, CameraSnapshot cameraSettings, FilterTarget filterTarget) {
        this.listener = listener;
        // Config is seeded before the view is initialised, because the preview reads the camera id
        // from CameraConfig when it opens the camera.
        CameraConfig.getInstance().applyParams(cameraSettings);
        // View sizes must be registered before the view starts; otherwise CameraPreview ignores
        // every texture size and never opens a camera.
        preview.registerSupportedViewSizes(windowManager);
        cameraView.init(preview);
        cameraView.setFilter(filterTarget);
    }

    public void pause() {
        cameraView.onPause();
        // Releases the camera and the preview controller after the view pauses.
        preview.stop();
    }

    public void resume() {
        cameraView.onResume();
    }

    public void clearFrameCallback() {
        preview.setFrameCallback(null);
    }

    public void restartWithCameraId(int cameraId) {
        if (preview.getDevice().isReleased()) {
            return;
        }
        // The id is stored before the view restarts so that the reopen in
        // CameraPreview.onTextureResized reads the new one.
        CameraConfig.getInstance().setCameraId(cameraId);
        cameraView.onPause();
        cameraView.onResume();
    }

    public void takePicture(CapturePictureCallback callback, boolean playShutterSound) {
        CameraDevice device = preview.getDevice();
        if (device.isReleased()) {
            return;
        }
        device.enableShutterSound(playShutterSound);
        // Raw data is not requested; the capture callback receives the JPEG.
        device.takePicture(playShutterSound ? SHUTTER_CALLBACK : null, null, callback);
    }

    public interface CameraManagerListener {
        void onOpened();

        void onStarted();

        void onReleased();

        void onOpenFailed(String message);
    }
}
