/*
 * Carries one capture request: the output width in pixels, whether to re-render a full frame or
 * sample the screen, and the callback notified before and after readback.
 */
package com.dorvira.camera_common.camera1.view;

import android.graphics.Bitmap;

public class FrameRequest {
    protected boolean fullReadback;
    protected CaptureCallback callback;
    protected int width;

    public FrameRequest(int width, boolean fullReadback, CaptureCallback callback) {
        this.width = width;
        this.fullReadback = fullReadback;
        this.callback = callback;
    }

    public interface CaptureCallback {
        void onCaptureStart();
        void onCaptured(Bitmap bitmap);
    }
}
