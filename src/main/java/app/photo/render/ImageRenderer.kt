/*
 * Draws one bitmap through an optional filter pipeline in two passes: first into an offscreen
 * texture sized for the current rotation, then onto the screen with rotated texture coordinates.
 * Filter and rotation changes from other threads are queued as Runnables and drained on the GL
 * thread at the start of the next frame. onSurfaceCreated must run first: it uploads the bitmap
 * and sets ready, and until then onDrawFrame does nothing. The offscreen texture and framebuffer
 * exist only after the first rotation Runnable has run, which onSurfaceChanged queues.
 */
package app.photo.render

import android.graphics.Bitmap
import android.graphics.Point
import android.opengl.GLES20
import android.util.Size
import app.filter.pipeline.FilterPipeline
import app.gl.coords.CubeTextureType
import app.filter.base.BaseFilter
import app.gl.texture.BitmapTextureLoader
import app.gl.texture.Rotation
import app.gl.texture.TextureCoordUtils
import app.util.GlUtil
import app.util.Logger2
import java.nio.FloatBuffer
import java.util.ArrayDeque
import java.util.Queue
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

class ImageRenderer(
    private val bitmap: Bitmap,
    size: Point,
    private val isPhotoMode: Boolean,
) : PhotoGLView.FrameRenderer {

    /**
     * Called from the GL thread: onRenderFailed when the bitmap upload throws, onFrameRendered
     * after every completed two-pass frame.
     */
    interface RenderListener {
        fun onRenderFailed()

        fun onFrameRendered()
    }

    /**
     * The cube and texture buffers are used in the first pass, which draws the source image into
     * the offscreen target.
     */
    private val cubeBuffer: FloatBuffer = GlUtil.getCubeTextureBuffer(CubeTextureType.CUBE_OES)
    private val textureBuffer: FloatBuffer = GlUtil.getCubeTextureBuffer(CubeTextureType.TEXTURE_0)
    private val cube2DBuffer: FloatBuffer = GlUtil.getCubeTextureBuffer(CubeTextureType.CUBE_2D)
    /**
     * Used in the second pass and rewritten by updateTextureCoords whenever the rotation changes.
     */
    private val outputTextureBuffer: FloatBuffer = GlUtil.getCubeTextureBuffer(CubeTextureType.TEXTURE_0)

    private val drawer = BaseFilter()
    private var effectFilter: FilterPipeline? = null

    /**
     * GL id of the uploaded bitmap; stays 0 if the upload fails.
     */
    private var imageTexture: Int = 0

    /**
     * Becomes true only after a successful upload in initTexture; onDrawFrame returns at once
     * while it is false.
     */
    private var ready: Boolean = false
    private var bypassFilter: Boolean = false

    /**
     * At most one entry, because setPendingEvent clears the queue first.
     */
    private val pendingEvents: Queue<Runnable> = ArrayDeque<Runnable>()
    /**
     * Keeps every accepted rotation change in order until the next frame drains it.
     */
    private val pendingRotation: Queue<Runnable> = ArrayDeque<Runnable>()

    private var listener: RenderListener? = null
    private var viewWidth: Int = 0
    private var viewHeight: Int = 0
    /**
     * Size of the offscreen target, with width and height swapped for 90 and 270 degrees; stays
     * 1024x1024 until the first rotation Runnable runs.
     */
    private var viewSize: Size = Size(1024, 1024)
    /**
     * -1 means nothing has been allocated yet; allocateTargets checks this before deleting.
     */
    private var framebufferId: Int = -1
    private var textureId: Int = -1

    /**
     * Last normalized angle accepted by setRotation; it is -1 before the first call.
     */
    private var rotation: Int = -1
    /**
     * When set, the next onDrawFrame only clears the screen, resets the flag and skips drawing.
     */
    private var redrawRequested: Boolean = false
    private val lock: Any = Any()
    /**
     * Kept from onSurfaceCreated so initTexture and requestRedraw can call onDrawFrame directly.
     */
    private var gl: GL10? = null

    /**
     * Replaces any event still waiting, so when setFilter is called twice before a frame, only the
     * second filter is applied.
     */
    private fun setPendingEvent(runnable: Runnable) {
        synchronized(this.lock) {
            this.pendingEvents.clear()
            this.pendingEvents.add(runnable)
        }
    }

    /**
     * Rewrites the second-pass coordinates for the given rotation, with no flips.
     */
    private fun updateTextureCoords(rotation: Int) {
        this.outputTextureBuffer.clear()
        this.outputTextureBuffer.put(TextureCoordUtils.getTextureCoords(Rotation.fromDegrees(rotation), false, false))
    }

    /**
     * Deletes the previous texture and framebuffer before creating new ones, so repeated rotations
     * do not pile up GL objects. It must run on the GL thread, and here it is only called from a
     * drained rotation Runnable.
     */
    private fun allocateTargets(width: Int, height: Int) {
        val previousTextureId: Int = this.textureId
        if (previousTextureId != -1) {
            GLES20.glDeleteTextures(1, intArrayOf(previousTextureId), 0)
        }

        val previousFramebufferId: Int = this.framebufferId
        if (previousFramebufferId != -1) {
            GLES20.glDeleteFramebuffers(1, intArrayOf(previousFramebufferId), 0)
        }

        this.textureId = GlUtil.createTextures(width, height, 1)[0]
        this.framebufferId = GlUtil.createFramebuffers(1)[0]
    }

    /**
     * A null pipeline is ignored; otherwise the size is passed to both onResize and setSize.
     */
    private fun applyFilterSize(filter: FilterPipeline?, size: Size) {
        val pipeline: FilterPipeline = filter ?: return
        pipeline.onResize(size.width, size.height)
        pipeline.setSize(Size(size.width, size.height))
    }

    /**
     * If the upload throws, the listener is told and ready stays false, so nothing is drawn later.
     * On success, the drawer and any filter are initialized and one frame is drawn immediately.
     */
    private fun initTexture() {
        val versionName: String? = GLES20.glGetString(GLES20.GL_VERSION)
        if (versionName != null) {
            Logger2.info(TAG, "OpenGL ES version: $versionName")
        }
        try {
            synchronized(this.lock) {
                this.imageTexture = BitmapTextureLoader.loadTexture(this.bitmap, -1, this.isPhotoMode)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            this.listener?.onRenderFailed()
            return
        }
        this.drawer.init()
        this.effectFilter?.init()
        this.ready = true
        this.onDrawFrame(this.gl)
    }

    /**
     * Runs every queued Runnable on the calling thread while holding the lock, so setPendingEvent
     * blocks until the drain ends.
     */
    private fun drainQueue(queue: Queue<Runnable>) {
        synchronized(this.lock) {
            while (queue.isNotEmpty()) {
                queue.poll()?.run()
            }
        }
    }

    /**
     * Called on the GL thread. The direct onDrawFrame call uses up the flag by clearing the
     * screen. If ready is still false, onDrawFrame returns early and the flag stays set, so the
     * first real frame only clears the screen.
     */
    fun requestRedraw() {
        synchronized(this.lock) {
            this.redrawRequested = true
        }
        this.onDrawFrame(this.gl)
    }

    /**
     * The bitmap is recycled only if that has not already happened, so a second call does not
     * recycle it again.
     */
    fun release() {
        this.drawer.release()
        this.effectFilter?.release()
        synchronized(this.lock) {
            if (!this.bitmap.isRecycled()) {
                this.bitmap.recycle()
            }
        }
    }

    /**
     * Deferred to the GL thread: the old pipeline is released before the new one is initialized
     * and sized to the current viewSize. Passing null just removes the filter.
     */
    fun setFilter(filter: FilterPipeline?) {
        setPendingEvent(Runnable {
            this.effectFilter?.release()
            this.effectFilter = null
            filter?.let {
                it.init()
                this.applyFilterSize(it, this.viewSize)
            }
            this.effectFilter = filter
        })
    }

    fun setBypassFilter(bypass: Boolean) {
        // Takes effect on the next drawn frame.
        bypassFilter = bypass
    }

    fun setListener(listener: RenderListener?) {
        this.listener = listener
    }

    override fun onDrawFrame(gl: GL10?) {
        if (!this.ready) {
            return
        }

        // A pending redraw request replaces this whole frame with a single clear.
        synchronized(this.lock) {
            if (this.redrawRequested) {
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
                this.redrawRequested = false
                return
            }
        }

        // Events are drained before rotation, so a filter set in the same frame is also resized by
        // the rotation Runnable's applyFilterSize.
        this.drainQueue(this.pendingEvents)
        this.drainQueue(this.pendingRotation)

        // First pass: draw the image (filtered unless bypassed) into the offscreen texture
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.framebufferId)
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, this.textureId, 0)
        GLES20.glViewport(0, 0, this.viewSize.width, this.viewSize.height)

        val activeFilter: FilterPipeline? = this.effectFilter
        if (activeFilter != null && !bypassFilter) {
            // The pipeline is told to write into the offscreen framebuffer bound above.
            activeFilter.bindOutput(framebufferId)
            activeFilter.draw(this.imageTexture, this.cubeBuffer, this.textureBuffer)
        } else {
            drawer.draw(this.imageTexture, this.cubeBuffer, this.textureBuffer)
        }

        // Second pass: draw the offscreen texture to the screen
        GLES20.glViewport(0, 0, this.viewWidth, this.viewHeight)
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
        this.drawer.draw(this.textureId, this.cube2DBuffer, this.outputTextureBuffer)

        this.listener?.onFrameRendered()
    }

    /**
     * Resends the stored rotation with the new surface size.
     */
    override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
        setRotation(rotation, width, height)
    }

    /**
     * Adds 360 only once: -90 becomes 270, but -450 becomes -90. Values of 360 or more are not
     * reduced. If the normalized angle equals the stored one, nothing is queued, even when width
     * or height differ.
     */
    fun setRotation(degree: Int, width: Int, height: Int) {
        var normalized: Int = degree
        if (normalized < 0) {
            normalized += 360
        }
        if (rotation == normalized) {
            return
        }

        rotation = normalized
        pendingRotation.offer(Runnable {
            viewWidth = width
            viewHeight = height


            // Reads the field when the Runnable runs, not the angle it was queued with, so all
            // Runnables queued before a frame use the latest rotation.
            val outputRotation: Int = rotation
            val width: Int
            val height: Int

            // swap the output size (width x height)
            // if the rotation is 90 or 270 degree
            if (outputRotation != 90 && outputRotation != 270) {
                width = viewWidth
                height = viewHeight
            } else {
                width = viewHeight
                height = viewWidth
            }

            // For example, a 1080x720 surface at 90 degrees gives a 720x1080 offscreen target.
            viewSize = Size(width, height)
            allocateTargets(viewSize.width, viewSize.height)
            applyFilterSize(effectFilter, viewSize)
            updateTextureCoords(outputRotation)
        })
    }

    /**
     * initTexture draws its first frame before the clear color and depth state below are set.
     */
    override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
        this.gl = gl
        this.initTexture()
        GLES20.glClearColor(1.0f, 1.0f, 1.0f, 0.0f)
        GLES20.glDisable(GLES20.GL_DEPTH_TEST)
    }

    companion object {
        private val TAG: String? = ImageRenderer::class.simpleName
    }
}
