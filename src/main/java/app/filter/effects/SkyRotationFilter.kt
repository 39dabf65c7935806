package app.filter.effects

import android.graphics.Bitmap
import android.opengl.GLES20
import android.util.Size
import app.bitmap.ViewportState
import app.filter.base.BaseFilter
import glfilter.SkyTiltControl
import glfilter.Toggleable
import app.gl.texture.BitmapTextureLoader
import java.nio.FloatBuffer
import kotlin.math.abs

/**
 * # Sky Rotation Filter
 *
 * ## Overview
 *
 * A shader filter that rotates the sky texture by a tilt angle.
 * Receives a separate sky bitmap texture and rotates it by the
 * current tilt value.
 *
 * ## Tilt Modes
 *
 * Fixed tilt mode:
 * When 'setFixedTilt' is called with onFixed=true, the shader
 * uses the provided fixed degree value instead of the target tilt.
 *
 * Target driven mode:
 * Uses 'setTargetTilt' to receive the target tilt and
 * 'smoothTilt' to apply damping.
 *
 * ## Smoothing
 *
 * Smoothing moves the current value toward the target gradually
 * so the rotation animates smoothly.
 *
 * Smoothing formula:
 * difference = target minus current
 * Normalize difference to [-180, 180] range
 * If the difference is under 1 degree, keep the current value
 * Otherwise: new value = current plus difference / smoothingDivisor
 *
 * ## Shader Technique
 *
 * Rotates UV coordinates by the tilt angle using a rotation matrix:
 * rot = radians(tiltDegree)
 * uv -= 0.5  (center the coordinates)
 * m = mat2(cos(rot), sin(rot), -sin(rot), cos(rot))
 * uv = m * uv  (apply rotation)
 * uv += 0.5  (move back)
 *
 * The sky texture is also zoomed to 80% before rotation.
 *
 * ## Texture Management
 *
 * Implements 'setTextureBitmap' to accept a sky bitmap and
 * upload it to a GPU texture using BitmapTextureLoader.
 * The uploadBitmap method is called through runOnDraw to
 * ensure it runs on the OpenGL thread.
 *
 * ## Base Class
 *
 * BaseFilter
 *
 * ## Implemented Interfaces
 *
 * - SkyTiltControl for tilt driven rotation
 * - Toggleable for enabling and disabling
 */
class SkyRotationFilter : BaseFilter(
    VERTEX_SHADER,
    FRAGMENT_SHADER
), SkyTiltControl, Toggleable {

    companion object {
        private val TAG = SkyRotationFilter::class.java.simpleName

        private const val VERTEX_SHADER = "attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                " \n" +
                "varying vec2 textureCoordinate;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "}"

        /** Fragment shader that zooms and rotates the sky texture by tiltDegree. */
        private const val FRAGMENT_SHADER = "\n" +
                "varying highp vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "\n" +
                "uniform mediump float width;\n" +
                "uniform mediump float height;\n" +
                "uniform mediump float tiltDegree;\n" +
                "\n" +
                "mediump vec4 getRotatedSky()\n" +
                "{\n" +
                "   mediump float zoom = 0.8;\n" +
                "   mediump float ratio = width / height;\n" +
                "   mediump float xRatio = ratio < 1.0 ? ratio : 1.0;\n" +
                "   mediump float yRatio = ratio < 1.0 ? 1.0 : 1.0 / ratio;\n" +
                "   mediump float x = textureCoordinate.x * zoom * xRatio;\n" +
                "   mediump float y = textureCoordinate.y * zoom * yRatio;\n" +
                "   x += (1.0 - zoom * xRatio) / 2.0;\n" +
                "   y += (1.0 - zoom * yRatio) / 2.0;\n" +
                "   mediump vec2 uv = vec2(x, y);\n" +
                "   mediump float rot = radians(tiltDegree);\n" +
                "   uv -= 0.5;\n" +
                "   mediump mat2 m = mat2(cos(rot), sin(rot), -sin(rot), cos(rot));\n" +
                "   uv = m * uv;\n" +
                "   uv += 0.5;\n" +
                "   return texture2D(inputImageTexture, uv);\n" +
                "}\n" +
                "void main() \n" +
                "{\n" +
                "   gl_FragColor = getRotatedSky();\n" +
                "}\n"

        /**
         * Uploads a bitmap to a new GPU texture.
         * Only runs if no texture is currently loaded
         * and the bitmap is valid.
         */
        private fun uploadBitmap(filter: SkyRotationFilter, bitmap: Bitmap?) {
            // Uploads only while no texture is held. A later bitmap is not uploaded until
            // onDestroy resets textureId to -1. A bitmap recycled between scheduling and this
            // draw-thread run is skipped.
            if (filter.textureId == -1 && bitmap != null && !bitmap.isRecycled) {
                // Selects texture unit 3 before the loader creates and binds the new texture.
                GLES20.glActiveTexture(GLES20.GL_TEXTURE3)
                // Storing the returned id makes later queued uploads skip through the guard above.
                filter.textureId = BitmapTextureLoader.loadTexture(bitmap, -1, false)
            }
        }
    }

    private var widthLocation = 0
    private var heightLocation = 0
    private var tiltLocation = 0
    private var useFixedTilt = false
    private var fixedTiltDegree = 0f
    private var currentTilt = 0f
    private var targetTilt = 0f
    private var outputSize: Size? = null

    /** Divisor for tilt smoothing. Higher value changes slower. */
    private val smoothingDivisor = 3

    /** The damped/smoothed tilt value used for rendering */
    private var smoothedTilt = 0f

    /**
     * GPU texture ID for the sky bitmap texture.
     * -1 if no texture is loaded.
     */
    private var textureId = -1

    /** The pending bitmap to upload on next draw cycle */
    private var pendingBitmap: Bitmap? = null

    /** Whether the effect is active */
    private var enabled = true

    /**
     * Smooths the target tilt value by moving a fraction of the
     * remaining difference each call.
     *
     * Returns the smoothed tilt unchanged if the target is within 1 degree
     * of it.
     *
     * @param newTilt The raw tilt target
     * @return The smoothed tilt value to use for rendering
     */
    private fun smoothTilt(newTilt: Float): Float {
        // Negative values leave the smoothed tilt unchanged
        if (newTilt < 0) return smoothedTilt

        // Worked example: smoothedTilt 350 and target 10 give -340, which normalizes to +20. The
        // step is then 20 / 3 ≈ 6.67, so smoothedTilt becomes ≈ 356.67. smoothedTilt itself is
        // never wrapped back into [0, 360).
        var difference = newTilt - smoothedTilt

        // Normalize to [-180, 180] for shortest path interpolation
        if (difference > 180) {
            difference += -360f
        }
        if (difference < -180) {
            difference += 360f
        }

        // Apply smoothing divisor
        val step = difference / smoothingDivisor

        // If difference is very small, don't update
        if (abs(difference) < 1) return smoothedTilt

        smoothedTilt += step
        return smoothedTilt
    }

    /**
     * Sets the output dimensions for the rotation calculation.
     * Updates the width and height shader uniforms.
     */
    override fun setOutputSize(width: Int, height: Int) {
        // The width and height uniforms drive the shader's aspect correction. For 1080x1920 the
        // ratio is 0.5625, so x samples [0.275, 0.725] and y samples [0.1, 0.9] before rotation.
        outputSize = Size(width, height).also { size ->
            setFloat(widthLocation, size.width.toFloat())
            setFloat(heightLocation, size.height.toFloat())
        }
    }

    /**
     * Releases the pending bitmap from memory.
     */
    override fun release() {
        // Only the pending bitmap is recycled here. The GPU texture is freed in onDestroy. If an
        // upload for this bitmap is still queued, uploadBitmap skips it because it checks
        // isRecycled.
        val bitmap = pendingBitmap
        if (bitmap != null && !bitmap.isRecycled) {
            pendingBitmap?.recycle()
            pendingBitmap = null
        }
    }

    // === SkyTiltControl Implementation ===

    /**
     * Enables or disables fixed tilt mode.
     * When enabled, the shader uses the fixed degree value
     * instead of the target tilt.
     *
     * @param onFixed Whether to use the fixed tilt value
     * @param degree  The fixed tilt angle in degrees
     */
    override fun setFixedTilt(onFixed: Boolean, degree: Float) {
        useFixedTilt = onFixed
        // The degree is kept only when enabling. Turning fixed mode off leaves the last fixed
        // degree stored for the next time it is enabled.
        if (onFixed) {
            fixedTiltDegree = degree
        }
    }

    /**
     * Sets the target tilt.
     * The actual tilt applied to the shader is smoothed version
     * of this target value.
     *
     * @param degree The target tilt angle in degrees
     */
    override fun setTargetTilt(degree: Float) {
        targetTilt = degree
    }

    // === Texture Management ===

    /**
     * Sets the sky texture bitmap for display.
     * If the bitmap is already recycled, does nothing.
     * Schedules the upload for the next draw cycle via runOnDraw.
     */
    override fun setTextureBitmap(bitmap: Bitmap?) {
        // A recycled bitmap is ignored and the previous pendingBitmap stays. Null clears
        // pendingBitmap but schedules nothing and keeps any uploaded texture.
        if (bitmap != null && bitmap.isRecycled) {
            return
        }
        pendingBitmap = bitmap
        if (bitmap == null) {
            return
        }
        runOnDraw { uploadBitmap(this@SkyRotationFilter, bitmap) }
    }

    /**
     * Enables or disables the sky rotation effect.
     * When disabled, the tilt is set to zero.
     */
    override fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    // === Lifecycle ===

    override fun onDestroy() {
        super.onDestroy()
        // Resetting to -1 lets uploadBitmap create a fresh texture if the filter is initialized
        // again.
        GLES20.glDeleteTextures(1, intArrayOf(textureId), 0)
        textureId = -1
    }

    override fun onDraw(textureId: Int, cubeBuffer: FloatBuffer, textureBuffer: FloatBuffer) {
        // The program is bound before queued tasks run, so their uniform writes and uploads happen
        // with this program current.
        GLES20.glUseProgram(getProgram())
        runPendingOnDrawTasks()
        // Draws with the sky texture held by this filter, not the incoming textureId.
        super.onDraw(this.textureId, cubeBuffer, textureBuffer)
    }

    override fun onDrawArraysPre() {
        super.onDrawArraysPre()

        // Use fixed tilt if flag is set, otherwise smooth the target value
        currentTilt = if (enabled) {
            when {
                useFixedTilt -> fixedTiltDegree
                else -> smoothTilt(targetTilt)
            }
        } else 0f

        // Pass the tilt angle to the shader in degrees
        GLES20.glUniform1f(tiltLocation, currentTilt)
    }

    override fun onInit() {
        super.onInit()
        widthLocation = GLES20.glGetUniformLocation(getProgram(), "width")
        heightLocation = GLES20.glGetUniformLocation(getProgram(), "height")
        tiltLocation = GLES20.glGetUniformLocation(getProgram(), "tiltDegree")
        // Smoothing starts from ViewportState.getTilt(), so the first frames ease away from that
        // value toward the target.
        smoothedTilt = ViewportState.getTilt()
        currentTilt = smoothedTilt
    }

    override fun onInitialized() {
        super.onInitialized()
    }

    /**
     * Keeps the width and height uniforms in step with the surface whenever its size changes.
     */
    override fun onSizeChanged(width: Int, height: Int) {
        super.onSizeChanged(width, height)
        setOutputSize(width, height)
    }
}
