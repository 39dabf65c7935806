/*
 * Does GLSurfaceView's job on a TextureView. It listens to its own surface texture, and when the
 * texture appears or is resized it posts createSurface to a HandlerThread. That call sets up EGL
 * once, calls the renderer's created, changed and draw callbacks, and swaps buffers. requestRender
 * keeps only one draw pending, and continuous mode reposts a draw after each frame. Release
 * destroys the EGL objects on the GL thread and then quits that thread once its queue is done.
 */
package app.photo.render

import android.content.Context
import android.graphics.SurfaceTexture
import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLContext
import android.opengl.EGLSurface
import android.opengl.GLSurfaceView
import android.os.Handler
import android.os.HandlerThread
import android.view.TextureView
import javax.microedition.khronos.opengles.GL10

/**
 * A TextureView that draws with OpenGL ES on its own GL thread: the renderer's callbacks and the
 * queued events run there, a frame is drawn on requestRender (render mode 0) or after each frame
 * (render mode 1).
 */
open class PhotoGLView(ctx: Context) : TextureView(ctx), TextureView.SurfaceTextureListener {

    /** The GLSurfaceView.Renderer shape, called on the GL thread. */
    interface FrameRenderer {
        fun onSurfaceCreated(gl: GL10?, config: javax.microedition.khronos.egl.EGLConfig?)

        fun onSurfaceChanged(gl: GL10?, width: Int, height: Int)

        fun onDrawFrame(gl: GL10?)
    }

    /**
     * Started at construction, so events can be queued before any surface exists.
     */
    private val glThread = HandlerThread("PhotoGLView").apply { start() }
    private val glHandler = Handler(glThread.looper)
    private var clientVersion = 2
    /**
     * Continuous by default, as GLSurfaceView is, until setRenderMode changes it.
     */
    private var renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY
    private var renderer: FrameRenderer? = null
    private var texture: SurfaceTexture? = null
    private val display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
    private var eglContext: EGLContext? = null
    private var eglSurface: EGLSurface? = null
    /**
     * Draws nothing until both a renderer and an EGL surface exist. The renderer always gets null
     * for gl, so it must draw with the static GLES20 calls.
     */
    private val drawFrame = Runnable {
        val r = renderer ?: return@Runnable
        val s = eglSurface ?: return@Runnable
        r.onDrawFrame(null)
        EGL14.eglSwapBuffers(display, s)
        // Continuous mode keeps the loop going by posting the next draw through requestRender.
        if (renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY) requestRender()
    }

    init {
        surfaceTextureListener = this
    }

    fun setEGLContextClientVersion(version: Int) {
        clientVersion = version
    }

    /** The surface, once there, is set up for the renderer on the GL thread. */
    fun setRenderer(renderer: FrameRenderer) {
        this.renderer = renderer
        // If the texture arrived before the renderer, the surface setup it could not do then is
        // queued now. Width and height are read on the calling thread.
        texture?.let { st -> queueEvent { createSurface(st, width, height) } }
    }

    fun setRenderMode(mode: Int) {
        renderMode = mode
    }

    fun queueEvent(runnable: Runnable) {
        glHandler.post(runnable)
    }

    fun requestRender() {
        // Removing first keeps at most one draw queued, however often this is called.
        glHandler.removeCallbacks(drawFrame)
        glHandler.post(drawFrame)
    }

    /** Drops the frames requested and not yet drawn. */
    fun pausePreview() {
        glHandler.removeCallbacks(drawFrame)
    }

    private fun createSurface(st: SurfaceTexture, width: Int, height: Int) {
        val r = renderer ?: return
        // EGL is set up only on the first call; later calls, such as after a resize, just pass the
        // new size and draw.
        if (eglSurface == null) {
            EGL14.eglInitialize(display, IntArray(2), 0, IntArray(2), 1)
            val configs = arrayOfNulls<EGLConfig>(1)
            // Asks for one RGBA 8-bit config that can render OpenGL ES 2, and uses the first
            // match.
            EGL14.eglChooseConfig(display, intArrayOf(
                EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_NONE
            ), 0, configs, 0, 1, IntArray(1), 0)
            eglContext = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT, intArrayOf(EGL14.EGL_CONTEXT_CLIENT_VERSION, clientVersion, EGL14.EGL_NONE), 0)
            eglSurface = EGL14.eglCreateWindowSurface(display, configs[0], st, intArrayOf(EGL14.EGL_NONE), 0)
            EGL14.eglMakeCurrent(display, eglSurface, eglSurface, eglContext)
            r.onSurfaceCreated(null, null)
        }
        r.onSurfaceChanged(null, width, height)
        // Draws a frame at once so the new size shows without waiting for requestRender.
        drawFrame.run()
    }

    open fun onTextureAttached(texture: SurfaceTexture?) {
        this.texture = texture
    }

    open fun onTextureChanged(texture: SurfaceTexture?, width: Int, height: Int, extra: Int) {
        val st = texture ?: return
        queueEvent { createSurface(st, width, height) }
    }

    /** The GL objects go with the surface, and the GL thread ends once its queue is done. */
    open fun onTextureReleased(texture: SurfaceTexture?) {
        this.texture = null
        queueEvent {
            // Unbinds the context from this thread before the surface and context are destroyed.
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)
            eglSurface?.let { EGL14.eglDestroySurface(display, it) }
            eglContext?.let { EGL14.eglDestroyContext(display, it) }
            eglSurface = null
        }
        // quitSafely lets the cleanup posted just above run before the thread stops; anything
        // posted after the quit is dropped.
        glThread.quitSafely()
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        onTextureAttached(surface)
        onTextureChanged(surface, width, height, 0)
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
        onTextureChanged(surface, width, height, 0)
    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        onTextureReleased(surface)
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}
}
