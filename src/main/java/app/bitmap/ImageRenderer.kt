/*
 * Renders one picture through a GL filter without a screen, for saving, and returns the drawn
 * pixels as a bitmap. The constructor makes an EGL context and a pbuffer surface current on the
 * calling thread and sets the filter up for that size. Every later call must come from that same
 * thread. The expected order is an optional setTransform, then renderImage or renderBitmap, then
 * finish, then release.
 */
package app.bitmap

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Rect
import android.graphics.YuvImage
import android.media.Image
import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLContext
import android.opengl.EGLSurface
import android.opengl.GLES20
import app.filter.base.BaseFilter
import app.gl.coords.CubeTextureType
import app.gl.texture.BitmapTextureLoader
import app.gl.texture.Rotation
import app.gl.texture.TextureCoordUtils
import app.util.GlUtil
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

/**
 * Draws one image through [filter] into an offscreen (pbuffer) surface of [width] x [height] on
 * the calling thread, and reads the result back with [finish].
 */
class ImageRenderer(private val width: Int, private val height: Int, private val filter: BaseFilter) {

    /**
     * The default display is used for both the context and the surface, and must be initialized
     * before either is created.
     */
    private val display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
    private val context: EGLContext
    private val surface: EGLSurface
    private val cubeBuffer: FloatBuffer = GlUtil.getCubeTextureBuffer(CubeTextureType.CUBE_OES)
    /**
     * Starts as the untransformed texture coordinates; setTransform replaces it, and later draws
     * use the new buffer.
     */
    private var textureBuffer: FloatBuffer = GlUtil.getCubeTextureBuffer(CubeTextureType.TEXTURE_0)

    init {
        EGL14.eglInitialize(display, IntArray(2), 0, IntArray(2), 1)
        val configs = arrayOfNulls<EGLConfig>(1)
        // Asks for a single RGBA 8888 config that supports pbuffers and OpenGL ES 2; configs[0] is
        // used as found.
        EGL14.eglChooseConfig(display, intArrayOf(
            EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
            EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT, EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_NONE
        ), 0, configs, 0, 1, IntArray(1), 0)
        context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT, intArrayOf(EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE), 0)
        surface = EGL14.eglCreatePbufferSurface(display, configs[0], intArrayOf(EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE), 0)
        // From here on, GL calls on this thread go to the pbuffer, which is why filter.init can
        // compile its program on the next line.
        EGL14.eglMakeCurrent(display, surface, surface, context)
        filter.init()
        filter.onOutputSizeChanged(width, height)
    }

    /** Turns the image clockwise by [rotation] degrees and flips it while drawing. */
    fun setTransform(rotation: Int, flipHorizontal: Boolean, flipVertical: Boolean) {
        // Any integer is folded into 0..359 before the lookup, for example -90 becomes 270 and 450
        // becomes 90.
        val coords = TextureCoordUtils.getTextureCoords(Rotation.fromDegrees((rotation % 360 + 360) % 360), flipHorizontal, flipVertical)
        // A float is 4 bytes, so the direct buffer holds exactly coords.size floats; position(0)
        // lets GL read from the first one.
        textureBuffer = ByteBuffer.allocateDirect(coords.size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().apply {
            put(coords)
            position(0)
        }
    }

    /** Draws a YUV_420_888 camera image (through its NV21 bytes). */
    fun renderImage(image: Image) {
        val planes = image.planes
        val y = planes[0].buffer
        val v = planes[2].buffer
        // Only planes 0 and 2 are read, and the array is sized to exactly their remaining bytes.
        // For example, 307200 Y bytes and 153599 V bytes give 460799 bytes, with the V bytes
        // starting at 307200.
        val nv21 = ByteArray(y.remaining() + v.remaining())
        y.get(nv21, 0, y.remaining())
        v.get(nv21, nv21.size - v.remaining(), v.remaining())
        val jpeg = ByteArrayOutputStream().also {
            // The frame goes through a quality-100 JPEG and is decoded back to a bitmap, so the GL
            // path only has to handle bitmaps.
            YuvImage(nv21, ImageFormat.NV21, image.width, image.height, null).compressToJpeg(Rect(0, 0, image.width, image.height), 100, it)
        }.toByteArray()
        // The decoded bitmap exists only for this draw, so it is passed with recycle set to true.
        renderBitmap(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size), true)
    }

    fun renderBitmap(bitmap: Bitmap, recycle: Boolean) {
        // A new texture is uploaded for every call and deleted right after the draw, so no texture
        // outlives a render.
        val texture = BitmapTextureLoader.loadTexture(bitmap, -1, recycle)
        GLES20.glViewport(0, 0, width, height)
        // The buffer is cleared to transparent black before each draw, so after several render
        // calls only the last image remains.
        GLES20.glClearColor(0f, 0f, 0f, 0f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        filter.draw(texture, cubeBuffer, textureBuffer)
        GLES20.glDeleteTextures(1, intArrayOf(texture), 0)
    }

    /** The drawn pixels as a new bitmap (rows read from the bottom, where the image's top was drawn). */
    fun finish(): Bitmap? {
        // The buffer holds 4 bytes per pixel; for example, 1080 x 1920 needs 8294400 bytes.
        val pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder())
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels)
        pixels.position(0)
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { copyPixelsFromBuffer(pixels) }
    }

    fun release() {
        // The filter is destroyed while the context is still current, because deleting its GL
        // objects needs that context.
        filter.destroy()
        EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)
        EGL14.eglDestroySurface(display, surface)
        EGL14.eglDestroyContext(display, context)
    }
}
