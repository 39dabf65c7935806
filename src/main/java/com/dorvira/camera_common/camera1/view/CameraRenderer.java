/*
 * Draws camera frames from an external texture through three GL passes. cameraFilter crops and
 * orients the frame into sourceTextureId. The user filter, or baseFilter when none is set, then
 * draws that texture into filteredTextureId, and baseFilter finally draws the result to the
 * screen. Other threads hand work to the GL thread through three queues. Size changes and filter
 * swaps are drained at the start of each drawn frame, and one capture request is served after the
 * screen draw. Nothing is drawn until setOutputSize has computed the crop and render size, and
 * pause turns drawing off again.
 */
package com.dorvira.camera_common.camera1.view;

import filter.CameraFilter;

import app.filter.base.FilterTarget;
import app.filter.base.BaseFilter;
import app.gl.texture.Rotation;
import app.gl.texture.TextureCoordUtils;
import app.gl.coords.CubeTextureType;

import glinfo.GlInfo;
import preview.SurfaceTextureCallback;
import app.util.GlUtil;
import app.util.RotationUtils;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLException;
import android.opengl.GLSurfaceView;
import android.util.Size;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class CameraRenderer implements GLSurfaceView.Renderer {
    /**
     * Receives the surface-texture created and resized events.
     */
    private SurfaceTextureCallback view;
    private CameraFilter cameraFilter = new CameraFilter();
    private BaseFilter baseFilter = new BaseFilter();
    private FilterTarget userFilter = null;
    private SurfaceTexture surfaceTexture;
    /**
     * textureId is the camera texture; the other two are 2D textures attached in turn to the
     * single framebuffer framebufferId.
     */
    private int textureId, sourceTextureId, filteredTextureId, framebufferId;
    /**
     * All three sizes default to 1080x1920 until onSurfaceChanged or setOutputSize replaces them.
     */
    private Size surfaceSize = new Size(1080, 1920);
    private Size renderSize = new Size(1080, 1920);
    private Size targetSize = new Size(1080, 1920);
    private Rotation rotation = Rotation.NORMAL;
    private boolean flipHorizontal;
    private boolean flipVertical;
    /**
     * captureQueue and sizeQueue are filled from caller threads and drained on the GL thread, so
     * they are concurrent. filterQueue is a plain deque guarded by synchronizing on itself.
     */
    private final Queue<FrameRequest> captureQueue = new ConcurrentLinkedQueue<>();
    private final Queue<Runnable> filterQueue = new ArrayDeque<>();
    private final Queue<Runnable> sizeQueue = new ConcurrentLinkedQueue<>();

    private boolean drawing = false;
    /**
     * Starts at Long.MAX_VALUE, so no frame timestamp is newer until updateTexCoords stores the
     * current nanoTime.
     */
    private long lastFrameTime = Long.MAX_VALUE;

    private CameraRenderer() {
    }

    long getLastFrameTime() {
        return this.lastFrameTime;
    }

    void pause() {
        // Only stops drawing; queues, textures and filters are kept. Drawing resumes only when
        // updateTexCoords runs again, through setOutputSize.
        this.drawing = false;
    }
    void release() {
        // Returns early if onSurfaceCreated never ran, since the camera texture and SurfaceTexture
        // exist only after it.
        if (this.surfaceTexture == null) {
            return;
        }
        this.surfaceTexture.setOnFrameAvailableListener(null);
        this.surfaceTexture.release();
        GLES20.glDeleteTextures(1, new int[]{this.textureId}, 0);
    }

    private FloatBuffer vertexBufferOes = GlUtil.getCubeTextureBuffer(CubeTextureType.CUBE_OES);
    /**
     * Of these buffers only cropTexCoords is rewritten later, by updateTexCoords.
     */
    private FloatBuffer cropTexCoords = GlUtil.getCubeTextureBuffer(CubeTextureType.TEXTURE_90);
    private FloatBuffer vertexBuffer2d = GlUtil.getCubeTextureBuffer(CubeTextureType.CUBE_2D);
    private FloatBuffer texCoords = GlUtil.getCubeTextureBuffer(CubeTextureType.TEXTURE_0);

    void requestCapture(FrameRequest frameRequest) {
        this.captureQueue.offer(frameRequest);
    }

    void setFilter(final FilterTarget input) {
        synchronized (this.filterQueue) {
            // Clearing first means only the most recent filter set before the next drawn frame is
            // applied. Earlier ones are never initialised or destroyed.
            this.filterQueue.clear();
            filterQueue.add(() -> {
                applyFilter(input);
            });
        }
    }

    void setOutputSize(final Size outputSize) {
        // The crop coordinates are recomputed on the caller's thread, while texture reallocation
        // is queued for the GL thread, whose context GL calls require.
        this.targetSize = new Size(outputSize.getWidth(), outputSize.getHeight());
        updateTexCoords();
        sizeQueue.add(() -> {
            refreshBuffers();
        });
    }

    void onFrameUpdated() {
    }

    void setOrientation(int orientationInt, boolean flipHorizontal, boolean flipVertical) {
        // The new rotation and flips only reach the texture coordinates on the next
        // updateTexCoords, that is, the next setOutputSize.
        this.rotation = RotationUtils.toRotation(orientationInt);
        this.flipHorizontal = flipHorizontal;
        this.flipVertical = flipVertical;
    }

    /**
     * A corner coordinate of 0 becomes the crop offset, and any other value becomes 1 - offset.
     * With offset = 0.125 that gives 0.125 or 0.875.
     */
    private float flipCoord(float coord, float offset) {
        if (coord == 0.0f) {
            return offset;
        }
        return 1.0f - offset;
    }

    private void updateTexCoords() {
        // Worked case: surface 1080x1920, NORMAL rotation, target 1080x1080. scale = max(1, 1.778)
        // = 1.778 and scaledSize = 1920x1920. horizontalCrop = 1 - 1/(1920/1080) = 0.4375 and
        // verticalCrop = 0. Each x coordinate is therefore moved 0.21875 inward, and renderSize =
        // (1080 - 472, 1080) = 608x1080.
        Size inputSize = new Size(this.surfaceSize.getWidth(), this.surfaceSize.getHeight());
        // For a 90 or 270 rotation, width and height are swapped so the surface is compared in the
        // camera's orientation.
        if (!isUnrotated(this.rotation)) {
            inputSize = new Size(inputSize.getHeight(), inputSize.getWidth());
        }

        float scale = Math.max(
                (float) inputSize.getWidth() / targetSize.getWidth(),
                (float) inputSize.getHeight() / targetSize.getHeight());

        Size scaledSize = new Size(
                Math.round(targetSize.getWidth() * scale),
                Math.round(targetSize.getHeight() * scale));

        float horizontalCrop = 1.0f - (1.0f / ((float) scaledSize.getWidth() / inputSize.getWidth()));
        float verticalCrop = 1.0f - (1.0f / ((float) scaledSize.getHeight() / inputSize.getHeight()));
        float[] cropCoordinates = TextureCoordUtils.getTextureCoords(this.rotation, this.flipHorizontal, this.flipVertical);
        // Even indices are x values and use half the horizontal crop; odd indices are y values and
        // use half the vertical crop. Each edge is thus trimmed equally on both sides.
        float[] coordinates = {flipCoord(cropCoordinates[0], horizontalCrop / 2.0f), flipCoord(cropCoordinates[1], verticalCrop / 2.0f), flipCoord(cropCoordinates[2], horizontalCrop / 2.0f), flipCoord(cropCoordinates[3], verticalCrop / 2.0f), flipCoord(cropCoordinates[4], horizontalCrop / 2.0f), flipCoord(cropCoordinates[5], verticalCrop / 2.0f), flipCoord(cropCoordinates[6], horizontalCrop / 2.0f), flipCoord(cropCoordinates[7], verticalCrop / 2.0f)};
        this.cropTexCoords.clear();
        // Rewinding to position 0 lets the draw read the coordinates from the start.
        this.cropTexCoords.put(coordinates).position(0);
        this.renderSize = new Size(
                this.targetSize.getWidth() - ((int) (targetSize.getWidth() * horizontalCrop)),
                this.targetSize.getHeight() - ((int) (targetSize.getHeight() * verticalCrop))
        );
        // Rotated cases are swapped back so renderSize is in output orientation.
        if (!isUnrotated(rotation)) {
            renderSize = new Size(renderSize.getHeight(), renderSize.getWidth());
        }

        this.lastFrameTime = System.nanoTime();
        this.drawing = true;
    }

    private Bitmap readFrame(int width) {
        // Height follows the surface's aspect ratio: width 540 on a 1080x1920 surface gives 960.
        // If baseFilter is not initialised, the bitmap keeps its all-zero pixels.
        int height = this.surfaceSize.getHeight() * width / this.surfaceSize.getWidth();
        int pixelCount = width * height;
        int[] argb = new int[pixelCount];
        if (this.baseFilter != null && this.baseFilter.isInitialized()) {
            int[] rgba = new int[pixelCount];
            IntBuffer buffer = IntBuffer.wrap(rgba);
            // The viewport is set to the capture size, so the redraw is scaled to exactly width x
            // height.
            GLES20.glViewport(0, 0, width, height);
            // Whatever texture is attached to framebufferId is drawn into; after onDrawFrame that
            // is filteredTextureId.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.framebufferId);
            this.baseFilter.draw(this.sourceTextureId, this.vertexBufferOes, this.texCoords);
            GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
            // swap red and blue channels (RGBA -> ARGB); alpha and green stay in place.
            for (int i = 0; i < pixelCount; i++) {
                int pixel = rgba[i];
                argb[i] = (pixel & 0xFF00FF00) | ((pixel << 16) & 0xFF0000) | ((pixel >> 16) & 0xFF);
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }


    private Bitmap readDownscaledBitmap(int x, int y, int width, int height, int targetWidth) {
        // Reads the centre half of the surface and scales it by nearest-neighbour sampling. On
        // 1080x1920 with targetWidth 270, it reads 540x960 starting at (270, 480), so bitmapHeight
        // is 480 and both ratios are 2.
        int widthPx = width / 2;
        int heightPx = height / 2;

        int b = width / 4;
        int k = height / 4;

        int bitmapHeight = (int) (targetWidth * ((float) heightPx / widthPx));
        int[] tmpArray = new int[widthPx * heightPx];
        int[] intArray = new int[targetWidth * bitmapHeight];

        IntBuffer buf = IntBuffer.wrap(tmpArray);
        buf.position(0);

        float widthRatio = (float) widthPx / targetWidth;
        float heightRatio = (float) heightPx / bitmapHeight;

        try {
            GLES20.glReadPixels(b, k, widthPx, heightPx, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buf);

            for (int i = 0; i < bitmapHeight; i++) {
                int k2 = widthPx * (int) (i * heightRatio);
                // Destination rows are written bottom-up, which flips the image vertically.
                int m = (bitmapHeight - i - 1) * targetWidth;
                for (int n = 0; n < targetWidth; n++) {
                    int pixel = tmpArray[(int) (k2 + (n * widthRatio))];
                    // -16711936 equals 0xFF00FF00, so this swaps red and blue exactly as readFrame
                    // does.
                    intArray[m + n] = (pixel & -16711936)
                            | ((((pixel << 16) & 0xffffffff) & 0x00ff0000)
                            | (((pixel >> 16) & 0xffffffff) & 0x000000ff));
                }
            }
        } catch (GLException e) {
            // A failed read hands null to the capture callback.
            return null;
        }
        return Bitmap.createBitmap(intArray, targetWidth, bitmapHeight, Bitmap.Config.RGB_565);
    }

    private boolean isUnrotated(Rotation r) {
        // NORMAL and 180 keep width and height in place; any other rotation swaps them.
        return r == Rotation.NORMAL || r == Rotation.ROTATION_180;
    }

    private void applyFilter(FilterTarget filterTarget) {
        // Runs on the GL thread through filterQueue. The previous filter is destroyed and the new
        // one is initialised and sized to the current renderSize. Passing null makes onDrawFrame
        // fall back to baseFilter.
        if (this.userFilter != null) {
            this.userFilter.destroy();
        }
        this.userFilter = filterTarget;
        if (filterTarget != null) {
            filterTarget.init();
            this.userFilter.onOutputSizeChanged(renderSize.getWidth(), renderSize.getHeight());
        }
    }

    private void refreshBuffers() {
        // New textures are allocated before the filters are told the size they will draw at.
        allocateTextures();
        resizeAll();
    }

    static CameraRenderer create(SurfaceTextureCallback view) {
        // This is the only way to construct the renderer; view must be set, because
        // onSurfaceCreated and onSurfaceChanged call it.
        CameraRenderer cameraRenderer = new CameraRenderer();
        cameraRenderer.view = view;
        return cameraRenderer;
    }

    private void resizeAll() {
        this.baseFilter.onOutputSizeChanged(this.renderSize.getWidth(), this.renderSize.getHeight());
        this.cameraFilter.onOutputSizeChanged(this.renderSize.getWidth(), this.renderSize.getHeight());
        if (this.userFilter != null) {
            this.userFilter.onOutputSizeChanged(this.renderSize.getWidth(), this.renderSize.getHeight());
        }
    }

    private void allocateTextures() {
        // The old objects are deleted first; on the first call all ids are 0, which GL delete
        // calls ignore.
        GLES20.glDeleteTextures(2, new int[]{this.sourceTextureId, this.filteredTextureId}, 0);
        GLES20.glDeleteFramebuffers(1, new int[]{this.framebufferId}, 0);
        this.framebufferId = GlUtil.createFramebuffers(1)[0];
        // Both 2D textures are sized to renderSize, which is why each setOutputSize queues a
        // reallocation.
        this.sourceTextureId = GlUtil.createTextures(this.renderSize.getWidth(), this.renderSize.getHeight(), 1)[0];
        this.filteredTextureId = GlUtil.createTextures(this.renderSize.getWidth(), renderSize.getHeight(), 1, GLES20.GL_NEAREST, GLES20.GL_NEAREST_MIPMAP_NEAREST)[0];
    }

    private void runQueuedGlTasks() {
        // Every queued resize runs, and each reallocates at the latest renderSize.
        while (!this.sizeQueue.isEmpty()) {
            this.sizeQueue.poll().run();
        }
    }

    private void runSyncTasks() {
        // This holds the same lock as setFilter, so a swap cannot be cleared while it is being
        // run.
        synchronized (this.filterQueue) {
            while (!this.filterQueue.isEmpty()) {
                this.filterQueue.poll().run();
            }
        }
    }

    private void processCaptureRequest() {
        // Serves at most one request per drawn frame; the rest wait for later frames. Both
        // callbacks run on the GL thread.
        if (this.captureQueue.isEmpty()) {
            return;
        }
        FrameRequest frameRequest = this.captureQueue.poll();
        frameRequest.callback.onCaptureStart();
        // A full readback re-renders at the requested width. Otherwise pixels are read from the
        // default framebuffer that onDrawFrame has just drawn to.
        Bitmap bitmap = frameRequest.fullReadback ? readFrame(frameRequest.width) : readDownscaledBitmap(0, 0, this.surfaceSize.getWidth(), this.surfaceSize.getHeight(), frameRequest.width);
        frameRequest.callback.onCaptured(bitmap);
    }

    @Override
    public void onDrawFrame(GL10 gl10) {
        if (this.drawing) {
            // Buffers are resized and the filter is swapped before any pass uses them.
            runQueuedGlTasks();
            runSyncTasks();
            // Pass one draws the camera texture into sourceTextureId at renderSize, using the crop
            // coordinates.
            GLES20.glViewport(0, 0, this.renderSize.getWidth(), this.renderSize.getHeight());
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.framebufferId);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, this.sourceTextureId, 0);
            this.cameraFilter.draw(this.textureId, this.vertexBufferOes, this.cropTexCoords);
            // Pass two writes into filteredTextureId; the user filter is given framebufferId so it
            // draws into this same target.
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, this.filteredTextureId, 0);
            if (this.userFilter != null) {
                this.userFilter.bindOutput(this.framebufferId);
                this.userFilter.draw(this.sourceTextureId, this.vertexBufferOes, this.texCoords);
            } else {
                this.baseFilter.draw(this.sourceTextureId, this.vertexBufferOes, this.texCoords);
            }
            // Pass three draws the filtered texture to the screen at the surface size.
            GLES20.glViewport(0, 0, this.surfaceSize.getWidth(), this.surfaceSize.getHeight());
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            this.baseFilter.draw(this.filteredTextureId, this.vertexBuffer2d, this.texCoords);
            processCaptureRequest();
            if (this.surfaceTexture != null) {
                // The next camera image is latched only after drawing, so it is shown on the
                // following call.
                this.surfaceTexture.updateTexImage();
            }
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl10, int width, int height) {
        // The crop is not recomputed here; it still reflects the surface size at the last
        // setOutputSize.
        this.surfaceSize = new Size(width, height);
        this.view.onSurfaceTextureChanged(surfaceSize.getWidth(), surfaceSize.getHeight(), this.surfaceTexture);
    }

    @Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig eGLConfig) {
        // A new GL context needs fresh filter programs, so any filter already initialised is
        // destroyed and re-initialised. A new camera texture and SurfaceTexture are created and
        // passed to view.
        GlInfo.load(gl10);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        if (this.baseFilter.isInitialized()) {
            this.baseFilter.destroy();
        }
        this.baseFilter.init();
        if (this.cameraFilter.isInitialized()) {
            this.cameraFilter.destroy();
        }
        this.cameraFilter.init();
        if (this.userFilter != null) {
            if (this.userFilter.isInitialized()) {
                this.userFilter.destroy();
            }
            this.userFilter.init();
        }
        this.textureId = GlUtil.createOesTexture()[0];
        this.surfaceTexture = new SurfaceTexture(this.textureId);

        this.view.onSurfaceTextureCreated(this.surfaceTexture);
    }
}
