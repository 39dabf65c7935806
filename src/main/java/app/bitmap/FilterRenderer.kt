/*
 * Renders a source image in two passes: a bitmap texture or an image filter is drawn into an
 * offscreen texture sized to the surface, then that texture is drawn to the screen through the
 * filter given to the constructor. Callers on other threads queue work with runOnDraw, and
 * onDrawFrame drains that queue on the GL thread before drawing, so bitmap loading, size changes
 * and release happen inside the GL context. onSurfaceCreated must run before onSurfaceChanged,
 * which builds the offscreen framebuffer and texture. Rotation, flips and the surface and output
 * sizes together decide the crop held in textureBuffer.
 */
package app.bitmap

import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.media.Image
import android.opengl.GLES20
import android.opengl.GLSurfaceView
import android.util.Size
import app.filter.ImageTextureFilter
import app.util.GlUtil
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.LinkedList
import java.util.Queue
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

class FilterRenderer(private val mFilter: O3.a_2) : GLSurfaceView.Renderer {

    private var surfaceTexture: SurfaceTexture? = null
    private val lock: Any = Any()

    private var clearRed = 0.0f
    private var clearGreen = 0.0f
    private var clearBlue = 0.0f
    /**
     * Stays -1 until a queued bitmap load stores the texture name returned for it.
     */
    private var inputTexture = -1
    private var framebuffer = 0
    private var textureId = 0

    // -124 draws through the image filter, -123 draws the bitmap texture
    private var sourceState = -123
    /**
     * Each float takes 4 bytes; direct buffers in native order can be read by GL without copying.
     */
    private val cubeBuffer = ByteBuffer.allocateDirect(CUBE_VERTICES.size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()
    /**
     * Filled by updateTextureBuffer with the cropped, rotated and flipped coordinates for the
     * offscreen pass.
     */
    private val textureBuffer = ByteBuffer.allocateDirect(P3.c_2.a_5.size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()
    private val outputCubeBuffer = ByteBuffer.allocateDirect(CUBE_VERTICES.size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()
    /**
     * Fixed once in init with the unrotated, unflipped coordinates, so the screen pass draws the
     * offscreen texture as it is.
     */
    private val outputTextureBuffer = ByteBuffer.allocateDirect(P3.c_2.a_5.size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()

    /**
     * Placeholder sizes used until onSurfaceChanged or a source sets the real ones.
     */
    private var surfaceSize: Size = Size(1080, 1920)
    private var outputSize: Size = Size(1080, 1920)
    private var flipHorizontal = false
    private var flipVertical = false
    /**
     * Tasks in the first queue run before drawing each frame and tasks in the second run after it,
     * in the order they were added.
     */
    private val runOnDrawQueue: Queue<Runnable> = LinkedList()
    private val runOnDrawEndQueue: Queue<Runnable> = LinkedList()

    private var rotation: P3.b_2 = P3.b_2.NORMAL
    private var scaleType: N3.a_2 = N3.a_2.CENTER_CROP
    private val imageFilter = ImageTextureFilter()
    private val defaultFilter = O3.a_2()

    init {
        cubeBuffer.put(CUBE_VERTICES).position(0)
        outputCubeBuffer.put(CUBE_VERTICES).position(0)
        val textureCoords = P3.c_2.b(P3.b_2.NORMAL, false, false)
        outputTextureBuffer.put(textureCoords)
    }

    // Moves the coordinate inward from the edge it lies on
    private fun flipCoord(
        flip: Float,
        coord: Float,
    ): Float {
        // For example, a coordinate of 0.21875 stays 0.21875 when the table entry is 0 and becomes
        // 0.78125 for any other entry.
        return if (flip == 0.0f) coord else 1 - coord
    }

    private fun updateTextureBuffer() {
        val size: Size
        // A quarter turn swaps width and height, so the crop is measured against the rotated
        // surface.
        if (rotation == P3.b_2.NORMAL || rotation == P3.b_2.ROTATION_180) {
            size = Size(surfaceSize.width, surfaceSize.height)
        } else {
            size = Size(surfaceSize.height, surfaceSize.width)
        }
        // Taking the larger ratio scales the output to cover the surface. Example: a 1080x1920
        // surface and a 1000x1000 output give max 1.92 and destSize 1920x1920.
        val max = Math.max(size.width.toFloat() / outputSize.width.toFloat(), size.height.toFloat() / outputSize.height.toFloat())
        val destSize = Size(Math.round(outputSize.width * max), Math.round(outputSize.height * max))

        val widthFactor = destSize.width.toFloat() / size.width.toFloat()
        val heightFactor = destSize.height.toFloat() / size.height.toFloat()
        // Continuing the example, widthFactor is 1920/1080, so widthScale is (1 - 0.5625)/2 =
        // 0.21875 and heightScale is 0, trimming the same amount from both sides.
        val widthScale = (1.0f - 1.0f / widthFactor) / 2.0f
        val heightScale = (1.0f - 1.0f / heightFactor) / 2.0f
        val textureCoords = P3.c_2.b(rotation, flipHorizontal, flipVertical)
        val array = floatArrayOf(
            flipCoord(textureCoords[0], widthScale),
            flipCoord(textureCoords[1], heightScale),
            flipCoord(textureCoords[2], widthScale),
            flipCoord(textureCoords[3], heightScale),
            flipCoord(textureCoords[4], widthScale),
            flipCoord(textureCoords[5], heightScale),
            flipCoord(textureCoords[6], widthScale),
            flipCoord(textureCoords[7], heightScale),
        )
        // The buffer is rewound after the put so the next draw reads from its first coordinate.
        textureBuffer.clear()
        textureBuffer.put(array).position(0)
    }

    private fun releaseTextures(filterRenderer: FilterRenderer) {
        GLES20.glDeleteTextures(2, intArrayOf(filterRenderer.inputTexture, filterRenderer.textureId), 0)
        filterRenderer.inputTexture = -1
        filterRenderer.textureId = -1
        GLES20.glDeleteFramebuffers(1, intArrayOf(filterRenderer.framebuffer), 0)
        filterRenderer.framebuffer = 0
    }

    private fun releaseFilters(filterRenderer: FilterRenderer) {
        // The three filters are released together, and only when the constructor's filter reports
        // true from l().
        if (filterRenderer.mFilter.l()) {
            filterRenderer.mFilter.h()
            filterRenderer.imageFilter.h()
            filterRenderer.defaultFilter.h()
        }
    }

    private fun createFramebuffer(width: Int, height: Int) {
        // The previous texture and framebuffer are freed before replacements sized to the new
        // surface are made.
        GLES20.glDeleteTextures(1, intArrayOf(textureId), 0)
        GLES20.glDeleteFramebuffers(1, intArrayOf(framebuffer), 0)
        textureId = GlUtil.genTexture(width, height)[0]
        framebuffer = GlUtil.genFramebuffers(1)[0]
    }

    /**
     * The queue's lock is held until it is empty, so runOnDraw callers wait while a frame drains
     * it.
     */
    private fun runAll(queue: Queue<Runnable>) {
        synchronized(queue) {
            while (!queue.isEmpty()) {
                queue.poll()!!.run()
            }
        }
    }

    private fun updateOutputSize(filterRenderer: FilterRenderer, width: Int, height: Int) {
        filterRenderer.outputSize = Size(width, height)
        filterRenderer.updateTextureBuffer()
    }

    private fun setBitmapAndSize(filterRenderer: FilterRenderer, bitmap: Bitmap, recycle: Boolean, width: Int, height: Int) {
        // Runs from the draw queue so the bitmap is handled on the GL thread with the context
        // current.
        filterRenderer.inputTexture = P3.a_2.c(bitmap, filterRenderer.inputTexture, recycle)
        filterRenderer.outputSize = Size(width, height)
        filterRenderer.updateTextureBuffer()
    }

    fun release() {
        // Both tasks run at the next frame, textures first and then filters.
        runOnDraw { releaseTextures(this) }
        runOnDraw { releaseFilters(this) }
    }

    protected fun runOnDraw(runnable: Runnable) {
        synchronized(runOnDrawQueue) { runOnDrawQueue.add(runnable) }
    }

    fun setImageSource(image: Image, width: Int, height: Int) {
        // The draw mode switches at once, while the output size is applied only at the next frame.
        sourceState = -124
        runOnDraw { updateOutputSize(this, width, height) }
        imageFilter.setImage(image)
    }

    fun setBitmap(bitmap: Bitmap, width: Int, height: Int, recycle: Boolean) {
        loadBitmap(bitmap, width, height, recycle)
    }

    override fun onDrawFrame(gl: GL10) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
        runAll(runOnDrawQueue)
        // The first pass draws into the offscreen texture, not the screen.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer)
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textureId, 0)

        if (sourceState == -124) {
            imageFilter.n(-1, cubeBuffer, textureBuffer)
        } else {
            defaultFilter.n(inputTexture, cubeBuffer, textureBuffer)
        }
        // Rebinding framebuffer 0 makes the second pass draw the offscreen texture to the screen.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)

        mFilter.n(textureId, outputCubeBuffer, outputTextureBuffer)
        runAll(runOnDrawEndQueue)
        if (surfaceTexture != null) {
            surfaceTexture!!.updateTexImage()
        }
    }

    override fun onSurfaceChanged(gl: GL10, width: Int, height: Int) {
        surfaceSize = Size(width, height)
        GLES20.glViewport(0, 0, width, height)
        GLES20.glUseProgram(this.mFilter.i())
        this.mFilter.r(width, height)
        imageFilter.r(width, height)
        defaultFilter.r(width, height)
        createFramebuffer(width, height)
        updateTextureBuffer()
        // Wakes any thread waiting on lock once the framebuffer and crop match the new surface.
        synchronized(lock) { lock.notifyAll() }
    }

    override fun onSurfaceCreated(unused: GL10, config: EGLConfig) {
        // A new context holds none of the old names, so createFramebuffer must not delete them.
        textureId = 0
        framebuffer = 0
        GLES20.glClearColor(clearRed, clearGreen, clearBlue, 1.0f)
        GLES20.glDisable(GLES20.GL_DEPTH_TEST)
        this.mFilter.j()
        imageFilter.j()
        defaultFilter.j()
    }

    fun loadBitmap(bitmap: Bitmap, width: Int, height: Int, recycle: Boolean) {
        // The draw mode changes immediately, but the bitmap and output size are set when the next
        // frame runs the queued task.
        sourceState = -123
        runOnDraw { setBitmapAndSize(this, bitmap, recycle, width, height) }
    }

    fun setRotation(rotation: P3.b_2) {
        this.rotation = rotation
        // The crop is recomputed right away on the calling thread, not through the draw queue.
        updateTextureBuffer()
    }

    fun setRotationWithFlip(rotation: P3.b_2, flipHorizontal: Boolean, flipVertical: Boolean) {
        // The flips are stored before setRotation so its recompute uses them.
        this.flipHorizontal = flipHorizontal
        this.flipVertical = flipVertical
        setRotation(rotation)
    }

    companion object {
        private val TAG = FilterRenderer::class.java.simpleName
        private val CUBE_VERTICES = GlUtil.CUBE_VERTICES
    }
}
