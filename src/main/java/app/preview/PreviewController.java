/*
 * Holds one process-wide focus state for the camera preview. setViewSize and setOrientation record
 * the view geometry that focusAt needs to turn a tap into a camera area. start switches the camera
 * to continuous focus, and focusAt switches it to a one-shot auto focus at the tapped area. Each
 * stage of a tap focus, and the first frame, is passed to the FocusListener given to setCallback,
 * which may be null.
 */
package app.preview;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;

import java.util.Collections;
import java.util.List;

import app.camera.CameraDevice;
import focus.FocusListener;

/**
 * Focus of the running preview: continuous focus from the first frame, and a focus and metering
 * area around the point the user taps, reported to the FocusListener.
 */
public class PreviewController {
    /**
     * Eager singleton: all callers share the same callback, view size and running flag.
     */
    private static final PreviewController INSTANCE = new PreviewController();
    /** Half the side of the tapped focus area, in the camera's -1000..1000 coordinates. */
    private static final int AREA_HALF = 100;

    private FocusListener callback;
    private boolean running;
    private int viewWidth;
    private int viewHeight;
    private int displayRotation;
    private boolean mirrored;

    private PreviewController() {}

    public static PreviewController getInstance() {
        return INSTANCE;
    }

    public void setCallback(FocusListener callback) {
        this.callback = callback;
    }

    /** The preview is running from the moment its view size is known until release. */
    public void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
        running = true;
    }

    public void setOrientation(int displayRotation, boolean mirrored) {
        this.displayRotation = displayRotation;
        this.mirrored = mirrored;
    }

    public boolean isRunning() {
        return running;
    }

    public void release() {
        running = false;
    }

    public void onFirstFrame() {
        if (callback != null) {
            callback.onFocusHide();
        }
    }

    /** Puts the camera in continuous focus, when it offers it. */
    public void start(CameraDevice device) {
        Camera.Parameters parameters = device.getParameters();
        if (parameters == null) {
            return;
        }
        if (supports(parameters, Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            device.setParameters(parameters);
        }
    }

    /** Focuses and meters at the view point (x, y). */
    public void focusAt(CameraDevice device, int x, int y) {
        Camera.Parameters parameters = device.getParameters();
        // A zero size means setViewSize has not run; toCameraArea would then divide by a
        // zero-width area.
        if (parameters == null || viewWidth == 0 || viewHeight == 0) {
            return;
        }
        // One area with weight 1000, the highest weight Camera.Area accepts; the same list serves
        // focus and metering.
        List<Camera.Area> areas = Collections.singletonList(new Camera.Area(toCameraArea(x, y), 1000));
        // A maximum of 0 means the camera takes no areas of that kind, so that list stays unset.
        if (parameters.getMaxNumFocusAreas() > 0) {
            parameters.setFocusAreas(areas);
        }
        if (parameters.getMaxNumMeteringAreas() > 0) {
            parameters.setMeteringAreas(areas);
        }
        // Auto mode makes the autoFocus call below a single scan; when the camera lacks it, the
        // current mode stays.
        if (supports(parameters, Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        // Any scan in progress is stopped before the new areas and mode are applied.
        device.cancelAutoFocus();
        device.setParameters(parameters);
        // The listener hears the position and start before the scan, so the marker shows even when
        // autoFocus does not start.
        if (callback != null) {
            callback.onFocusPosition(x, y);
            callback.onFocusStart();
        }
        boolean started = device.autoFocus((success, camera) -> {
            if (callback != null) {
                if (success) callback.onFocusSuccess(); else callback.onFocusFailure();
            }
        });
        // A scan that did not start is reported here as a failure.
        if (!started && callback != null) {
            callback.onFocusFailure();
        }
    }

    private static boolean supports(Camera.Parameters parameters, String focusMode) {
        List<String> modes = parameters.getSupportedFocusModes();
        return modes != null && modes.contains(focusMode);
    }

    /** Maps a view point to the camera's area coordinates (-1000..1000, sensor orientation). */
    private Rect toCameraArea(int x, int y) {
        Matrix matrix = new Matrix();
        // Mirroring flips x about the view center, then the turn by -displayRotation brings the
        // point and the bounds into sensor orientation.
        matrix.setScale(mirrored ? -1 : 1, 1, viewWidth / 2f, viewHeight / 2f);
        matrix.postRotate(-displayRotation, viewWidth / 2f, viewHeight / 2f);
        RectF area = new RectF(0, 0, viewWidth, viewHeight);
        matrix.mapRect(area);
        float[] point = {x, y};
        matrix.mapPoints(point);
        // Scales the point's offset within the turned bounds from 0..size to -1000..1000; e.g. a
        // 1080x1920 view at rotation 90 has bounds (-420,420)-(1500,1500), so a tap at (540,960)
        // gives (0,0).
        int cx = Math.round((point[0] - area.left) / area.width() * 2000 - 1000);
        int cy = Math.round((point[1] - area.top) / area.height() * 2000 - 1000);
        // Clamping the center keeps the whole square inside -1000..1000: cx 980 becomes 900,
        // giving 800..1000.
        cx = Math.max(-1000 + AREA_HALF, Math.min(1000 - AREA_HALF, cx));
        cy = Math.max(-1000 + AREA_HALF, Math.min(1000 - AREA_HALF, cy));
        return new Rect(cx - AREA_HALF, cy - AREA_HALF, cx + AREA_HALF, cy + AREA_HALF);
    }
}
