/*
 * A GLSurfaceView that owns a CameraRenderer and relays between it and a RenderListener. The
 * renderer's surface events become listener calls, and public methods forward filter, size,
 * orientation and capture requests to the renderer. Rendering is on demand, so each camera frame
 * triggers a render. init must be called before the surface is created, because it installs the
 * renderer and the listener that every callback uses.
 */
package com.dorvira.camera_common.camera1.view;

import preview.SurfaceTextureCallback;

import app.util.Logger2;
import app.filter.base.FilterTarget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Size;
import android.view.SurfaceHolder;

public class CameraViewEx extends GLSurfaceView implements SurfaceTextureCallback, SurfaceTexture.OnFrameAvailableListener {
    private final static String TAG = "CameraViewEx";

    private CameraRenderer renderer;
    private RenderListener listener;

    public CameraViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onSurfaceTextureCreated(SurfaceTexture surface) {
        // Registering here makes each new camera frame reach onFrameAvailable and trigger a
        // render.
        surface.setOnFrameAvailableListener(this);
        this.listener.onTextureCreated(surface);
    }

    @Override
    public void onSurfaceTextureChanged(int width, int height, SurfaceTexture surface) {
        this.listener.onTextureResized(width, height, surface);
    }

    public void setFilter(FilterTarget filterTarget) {
        this.renderer.setFilter(filterTarget);
    }

    public void init(RenderListener listener) {
        this.listener = listener;

        // The client version must be set before setRenderer, and the render mode only after it.
        setEGLContextClientVersion(2);
        this.renderer = CameraRenderer.create(this);
        setRenderer(this.renderer);
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    public void requestFocus(float x, float y) {
        final int ix = (int) x;
        final int iy = (int) y;

        Rect hitRect = new Rect();
        getGlobalVisibleRect(hitRect);
        // The point is tested against the view's global visible rect and passed on unchanged when
        // it lies inside.
        if (hitRect.contains(ix, iy)) {
            this.listener.onFocusRequested(ix, iy);

            Logger2.verbose(TAG, "requestFocus: FOCUS!");
        } else {
            Logger2.verbose(TAG, "requestFocus: NON AREA.");
        }
    }

    public void capture(FrameRequest frameRequest) {
        this.renderer.requestCapture(frameRequest);
    }

    public void setPreviewSize(Size adjustedSize) {
        this.renderer.setOutputSize(adjustedSize);
    }

    public void setOrientation(int orientation, boolean mirrorImage, boolean absolute) {
        // mirrorImage becomes the horizontal flip and absolute the vertical flip; both apply at
        // the next setPreviewSize.
        this.renderer.setOrientation(orientation, mirrorImage, absolute);
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surface) {
        // The listener hears only frames timestamped after the last setPreviewSize; before any
        // such call, none.
        if (surface.getTimestamp() > this.renderer.getLastFrameTime()) {
            this.listener.onFrameReady();
        }

        this.renderer.onFrameUpdated();

        requestRender();
    }

    @Override
    public void onPause() {
        // Drawing is stopped before the GL thread is paused.
        this.renderer.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        super.surfaceChanged(holder, format, w, h);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        super.surfaceCreated(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        super.surfaceDestroyed(holder);
        // The listener is told first, then the camera texture is released.
        this.listener.onSurfaceDestroyed(holder);
        this.renderer.release();
    }

    public interface RenderListener {
        void onFrameReady();
        void onTextureResized(int width, int height, SurfaceTexture surfaceTexture);
        void onSurfaceDestroyed(SurfaceHolder surfaceHolder);
        void onTextureCreated(SurfaceTexture surfaceTexture);
        void onFocusRequested(int x, int y);
    }
}
