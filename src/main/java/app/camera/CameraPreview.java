/*
 * Opens, sizes and releases a Camera1 device in response to render-surface events from the camera
 * view, and reports each stage to a PreviewListener. A texture resize to a registered view size
 * reopens the camera with the id from CameraConfig, picks the preview, picture and crop sizes,
 * writes them to the camera and CameraConfig, and starts the preview. The one-shot preview
 * callback then marks the first frame and starts the PreviewController. The camera is held inside
 * a CameraHardware wrapper whose synchronized methods turn runtime failures into false or null
 * results, and stopping releases the camera and the controller together.
 */
package app.camera;

import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Size;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.dorvira.camera_common.camera1.view.CameraViewEx;

import app.config.CameraOptions;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.subjects.PublishSubject;
import focus.FocusListener;
import app.preview.PreviewController;
import app.util.Logger2;
import app.util.ScreenUtils;
import app.util.SizeUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 서피스 뷰에 연결되어, 카메라의 프리뷰를 관리하기 위한 클래스 입니다
 */
public class CameraPreview implements CameraViewEx.RenderListener, Camera.PreviewCallback {
    private static final String TAG = "g";
    /**
     * Upper bound on picture size in each dimension; CameraOptions.maxPictureSize can lower it but
     * not raise it.
     */
    private static final Size MAX_SIZE = new Size(5000, 5000);
    private CameraHardware device;
    private PublishSubject<Integer> openEvents;
    private PublishSubject<Integer> releaseEvents;
    private boolean frameReceived = false;
    private PreviewController previewController;
    private PreviewListener listener;
    /**
     * View sizes, as width by height, that onTextureResized accepts; filled by
     * registerSupportedViewSizes.
     */
    private List supportedViewSizes;

    /**
     * Takes the SizeUtils fitting size for the saved picture and the view, then rounds each odd
     * side up by one, so 1079×1439 becomes 1080×1440.
     */
    private Size computeCropSize(Size saveSize, Size targetSize) {
        Size cropSize = SizeUtils.getFittingSize(saveSize, targetSize);
        // 홀수 크기는 짝수로 올립니다
        int width = cropSize.getWidth() % 2 == 1 ? (cropSize.getWidth() + 1) : cropSize.getWidth();
        int height = cropSize.getHeight() % 2 == 1 ? (cropSize.getHeight() + 1) : cropSize.getHeight();
        return new Size(width, height);
    }

    private Size chooseSaveSize(Camera.Parameters supportedSizes, Size maxSaveSize, Size targetSize) {
        List<Size> pictureSizeList = toSortedSizeList(supportedSizes.getSupportedPictureSizes());
        List<Size> maxPictureSizeList = new ArrayList<>();

        for (Size size : pictureSizeList) {
            // Keeps only picture sizes within the limit on both sides; with a 4000 limit,
            // 4160×3120 is dropped and 4000×3000 is kept.
            if (size.getWidth() <= maxSaveSize.getWidth() && size.getHeight() <= maxSaveSize.getHeight()) {
                maxPictureSizeList.add(size);
            }
        }

        // If every supported size exceeds the limit, all of them stay candidates rather than
        // leaving none.
        if (0 == maxPictureSizeList.size()) {
            maxPictureSizeList = pictureSizeList;
        }

        return SizeUtils.findSizeWithMinPixels(maxPictureSizeList, targetSize, 5);
    }

    private Size choosePreviewSize(Camera.Parameters supportedSizes, Size viewSize) {
        List<Size> previewSizeList = toSortedSizeList(supportedSizes.getSupportedPreviewSizes());
        /* 1차적으로 적절한 Preview 사이즈를 구합니다 */
        Size previewSize = SizeUtils.findClosestSizeByArea(previewSizeList, viewSize);
        // Aspect is height over width; viewSize arrives with width and height swapped, so for a
        // 1080×1440 texture it is 1440×1080 and the aspect is 0.75.
        float viewAspect = (float) viewSize.getHeight() / viewSize.getWidth();

        /* Preview 사이즈와 Target 사이즈의 비율을 구합니다 */
        float previewAspect = (float) previewSize.getHeight() / previewSize.getWidth();

        /* 구해진 Preview 사이즈가 마땅치 않다면, 최대 크기의 Preview 사이즈로 적절한 Preview 사이즈를 다시 찾습니다 */
        if (previewAspect != viewAspect) {
            Size largestPreviewSize = SizeUtils.getLargestSize(previewSizeList);
            float targetAspect = (float) largestPreviewSize.getHeight() / largestPreviewSize.getWidth();
            // When the view is wider (lower height/width ratio) than the largest preview size, the
            // search target becomes the view fitted to that size; otherwise the view size itself
            // is searched again.
            Size fittedViewSize = viewAspect < targetAspect ? SizeUtils.getFittingSize(viewSize, largestPreviewSize) : viewSize;
            previewSize = SizeUtils.findClosestSizeByArea(toSortedSizeList(supportedSizes.getSupportedPreviewSizes()), fittedViewSize);
        }
        return previewSize;
    }

    // 최대 크기 설정이 0이면 MAX_SIZE를 그대로 사용합니다
    private Size getMaxSize() {
        // Yields min(5000, maxPictureSize) per side, except that 0 means no limit: 0 gives 5000,
        // 4000 gives 4000 and 6000 gives 5000.
        int width = CameraOptions.maxPictureSize == 0
                ? MAX_SIZE.getWidth()
                : (MAX_SIZE.getWidth() > CameraOptions.maxPictureSize ? CameraOptions.maxPictureSize : MAX_SIZE.getWidth());
        int height = CameraOptions.maxPictureSize == 0
                ? MAX_SIZE.getHeight()
                : (MAX_SIZE.getHeight() > CameraOptions.maxPictureSize ? CameraOptions.maxPictureSize : MAX_SIZE.getHeight());

        return new Size(width, height);
    }

    /**
     * Converts Camera.Size entries into android.util.Size and returns them as a new sorted list,
     * leaving the input list as it was.
     */
    private List toSortedSizeList(List sizeList) {
        List sizes = new ArrayList();

        Iterator iterator = sizeList.iterator();
        while (iterator.hasNext()) {
            Camera.Size size = (Camera.Size) iterator.next();
            sizes.add(new Size(size.width, size.height));
        }

        /* 사이즈 리스트를 정렬 합니다 */
        Collections.sort(sizes, SizeUtils.SizeComparators.sizeComparator);

        return sizes;
    }

    /**
     * True while a camera is open and the controller is running, before and after the first frame.
     */
    private boolean canPreview() {
        return CameraHardware.getCamera(device) != null && previewController.isRunning();
    }

    /**
     * Wires a fresh wrapper with no camera, an empty view-size list, the shared PreviewController
     * and the two event subjects.
     */
    static CameraPreview create(PreviewListener listener) {
        CameraPreview cameraPreview = new CameraPreview();
        cameraPreview.listener = listener;
        cameraPreview.device = new CameraHardware();
        cameraPreview.supportedViewSizes = new ArrayList();
        cameraPreview.previewController = PreviewController.getInstance();
        cameraPreview.openEvents = PublishSubject.create();
        // sample emits the latest open event each time a frame-ready event follows a new open, so
        // onPreviewStarted fires once per open; frames before any open, or after an open already
        // reported, emit nothing, and errors are dropped.
        PublishSubject<Integer> releaseEvents = cameraPreview.releaseEvents = PublishSubject.create();
        // An open counts as started at the first frame after it.
        cameraPreview.openEvents.sample(releaseEvents)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> listener.onPreviewStarted(), throwable -> {});

        return cameraPreview;
    }

    /**
     * 카메라를 Open하고, 매개변수의 Texture를 Preview 대상으로 설정 합니다
     *
     * @param cameraId Open할 카메라 ID
     * @param texture Preview를 출력할 Texture
     */
    private void openCamera(int cameraId, SurfaceTexture texture) {
        try {
            // Camera.open throws a RuntimeException when it cannot connect; the catches below
            // report the failure and release whatever was opened, which leaves the wrapper empty
            // so onTextureResized stops.
            CameraHardware.setCamera(device, Camera.open(cameraId));
            CameraHardware.getCamera(device).setPreviewTexture(texture);
            // The one-shot callback makes onPreviewFrame run for the first preview frame only.
            CameraHardware.getCamera(device).setOneShotPreviewCallback(this);
            frameReceived = false;
        } catch (IOException | NullPointerException e) {
            e.printStackTrace();
            listener.onCameraOpenFailed("Error from onSurfaceCreated.");
            CameraHardware.releaseCamera(device);
        } catch (RuntimeException e) {
            e.printStackTrace();
            listener.onCameraOpenFailed(e.getMessage());
            CameraHardware.releaseCamera(device);
        }
    }

    /**
     * 카메라를 Release 합니다
     */
    private synchronized void releaseCamera() {
        // The listener is told before the release, and only when a camera is actually open, so
        // repeated calls notify once.
        if (CameraHardware.getCamera(device) != null) {
            listener.onCameraReleased();
            CameraHardware.releaseCamera(device);
        }
    }

    /**
     * 카메라 Preview 를 시작합니다
     */
    private void startPreview() {
        try {
            // With no camera there is nothing to start; a start failure is reported as an open
            // failure, but the camera stays open.
            if (CameraHardware.getCamera(device) != null) {
                CameraHardware.getCamera(device).startPreview();
            }
        } catch (RuntimeException e) {
            listener.onCameraOpenFailed(e.getMessage());
        }
    }

    @Override
    public void onTextureCreated(SurfaceTexture texture) {
        Logger2.verbose(TAG, "onSurfaceCreated: ");
    }

    @Override
    public void onFocusRequested(int x, int y) {
        // Focus requests that arrive before a camera is open are dropped.
        if (CameraHardware.getCamera(device) == null) {
            return;
        }
        previewController.focusAt(this.device, x, y);
    }

    @Override
    public void onFrameReady() {
        // Each ready frame drives the sample set up in create; only the first one after an open
        // reaches onPreviewStarted.
        releaseEvents.onNext(0);
    }

    @Override
    public void onTextureResized(int width, int height, SurfaceTexture texture) {
        // Sizes not registered by registerSupportedViewSizes are ignored, and any current camera
        // is left untouched.
        if (!supportedViewSizes.contains(new Size(width, height))) {
            return;
        }

        // Any current camera is released first, so each accepted resize starts from a fresh open.
        releaseCamera();

        int cameraId = CameraConfig.getInstance().getCameraId();
        openCamera(cameraId, texture);

        if (CameraHardware.getCamera(device) == null) {
            return;
        }

        // The listener runs before the parameters are read, so the orientation and exposure it
        // sets are part of the parameters fetched next.
        listener.onCameraCreated(CameraHardware.getCamera(device), cameraId);

        // Swaps width and height; a 1080×1440 texture becomes 1440×1080 for all the size choices
        // below.
        Size viewSize = new Size(height, width);
        Camera.Parameters cameraParams = CameraHardware.getCamera(device).getParameters();

        if (cameraParams == null) {
            return;
        }

        Size previewSize = choosePreviewSize(cameraParams, viewSize);
        cameraParams.setPreviewSize(previewSize.getWidth(), previewSize.getHeight());

        Size maxSize = getMaxSize();
        Size saveSize = chooseSaveSize(cameraParams, maxSize, viewSize);
        cameraParams.setPictureSize(saveSize.getWidth(), saveSize.getHeight());

        // Crop size is derived from the chosen picture size and the view, not from the preview
        // size.
        Size cropSize = computeCropSize(saveSize, viewSize);

        Logger2.verbose(TAG, "onSurfaceChanged: " +
                "viewSize-" + viewSize + "    " +
                "previewSize-" + previewSize + "    " +
                "saveSize-" + saveSize + "    " +
                "cropSize-" + cropSize);

        // Stored in CameraConfig before the parameters are applied, so the sizes stay recorded
        // even if setParameters below throws.
        CameraConfig.getInstance().setPreviewSize(previewSize);
        CameraConfig.getInstance().setPictureSize(saveSize);
        CameraConfig.getInstance().setCropSize(cropSize);

        cameraParams.setPictureFormat(ImageFormat.JPEG);

        // Calls the Camera directly, not the wrapper's setParameters, so a RuntimeException
        // here is not caught in this method.
        CameraHardware.getCamera(device).setParameters(cameraParams);
        // Order matters: parameters are set before startPreview, and openEvents fires only after
        // the start, so the next ready frame counts as started.
        startPreview();

        // The controller gets the texture size as given, not swapped.
        previewController.setViewSize(width, height);
        openEvents.onNext(0);

        listener.onSizeSelected(previewSize);
    }

    @Override
    public void onSurfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Stops whenever the preview runs, so the camera is released with its surface.
        if (canPreview()) {
            Logger2.verbose(TAG, "onSurfaceDestroyed: ");
            stop();
        }
    }

    /**
     * Also callable from outside, not only on surface loss; releasing an already released camera
     * does nothing here, but the controller is released on every call.
     */
    public void stop() {
        releaseCamera();
        previewController.release();
        frameReceived = false;
    }

    /**
     * Callers get the wrapper, never the raw Camera; its isReleased shows whether a camera is open
     * at the moment of the call.
     */
    synchronized CameraDevice getDevice() {
        return this.device;
    }

    @Override
    public synchronized void onPreviewFrame(byte[] data, Camera camera) {
        // Frames from a camera other than the current one, such as a camera replaced by a reopen,
        // are ignored.
        if (CameraHardware.getCamera(device) == null || camera != CameraHardware.getCamera(device)) {
            return;
        }
        frameReceived = true;
        // First frame of the current camera: report the open, then notify the controller and start
        // it with the wrapper.
        listener.onCameraOpened();
        previewController.onFirstFrame();
        previewController.start(this.device);
    }

    public void setFrameCallback(FocusListener callback) {
        previewController.setCallback(callback);
    }

    public void registerSupportedViewSizes(WindowManager windowManager) {
        android.graphics.Point windowSize = ScreenUtils.getRealSize(windowManager);
        // Registers a square of the window width, a 3:4 size from SizeUtils and the full window;
        // each call appends three more entries, and contains in onTextureResized matches any of
        // them.
        supportedViewSizes.add(new Size(windowSize.x, windowSize.x));
        supportedViewSizes.add(SizeUtils.getSizeForAspect(windowSize.x, windowSize.y, new Size(3, 4)));
        supportedViewSizes.add(new Size(windowSize.x, windowSize.y));
        for (Object size : supportedViewSizes) {
            Logger2.verbose(TAG, "registerSupportedViewSizes: " + size);
        }
    }

    /**
     * 카메라 Device Exception을 Throw하지 않고,<br/>
     * Error 유무만 반환하는 wrapping 클래스입니다
     */
    private static class CameraHardware implements CameraDevice {
        /**
         * Null while no camera is open; all access goes through synchronized methods, so opening,
         * releasing and device calls on one wrapper do not interleave.
         */
        private Camera camera;

        static Camera getCamera(CameraHardware cameraPreviewHardware) {
            return cameraPreviewHardware.getCameraInstance();
        }

        static void releaseCamera(CameraHardware cameraPreviewHardware) {
            cameraPreviewHardware.releaseCameraInstance();
        }

        static void setCamera(CameraHardware cameraPreviewHardware, Camera camera) {
            cameraPreviewHardware.setCameraInstance(camera);
        }

        private synchronized Camera getCameraInstance() {
            return camera;
        }

        private synchronized void releaseCameraInstance() {
            if (camera == null) {
                return;
            }
            camera.release();
            camera = null;
        }

        private synchronized void setCameraInstance(Camera camera) {
            this.camera = camera;
        }

        public synchronized boolean autoFocus(Camera.AutoFocusCallback callback) {
            try {
                // With no camera, the call raises a NullPointerException, which this catch turns
                // into false like any other runtime failure.
                camera.autoFocus(callback);
            } catch (RuntimeException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        public synchronized boolean enableShutterSound(boolean enable) {
            try {
                camera.enableShutterSound(enable);
            } catch (RuntimeException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        public synchronized boolean isReleased() {
            return camera == null;
        }

        public synchronized boolean cancelAutoFocus() {
            try {
                camera.cancelAutoFocus();
            } catch (RuntimeException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        public synchronized boolean setParameters(Camera.Parameters parameters) {
            try {
                camera.setParameters(parameters);
            } catch (RuntimeException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        public synchronized boolean takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback postview) {
            try {
                camera.takePicture(shutter, raw, postview);
            } catch (RuntimeException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        public synchronized boolean setAutoFocusMoveCallback(Camera.AutoFocusMoveCallback callback) {
            try {
                camera.setAutoFocusMoveCallback(callback);
            } catch (RuntimeException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        public synchronized Camera.Parameters getParameters() {
            try {
                // Returns null instead of throwing, including when no camera is open.
                return camera.getParameters();
            } catch (RuntimeException e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    public interface PreviewListener {
        void onCameraOpened();

        void onPreviewStarted();

        void onCameraReleased();

        void onCameraCreated(Camera camera, int cameraId);

        void onCameraOpenFailed(String message);

        void onSizeSelected(Size selectedSize);
    }
}
