/*
 * Provides the base GL filter: it compiles one shader program and draws a texture onto a
 * four-vertex quad. It has hooks for subclasses at init, at size changes, just before the draw
 * call and at destroy. Uniform setters do not touch GL; they queue their calls, and the next draw
 * runs them on the GL thread after selecting this program. The SizedFilter and BitmapAcceptable
 * methods map onto these hooks, so a pipeline can treat every filter the same way.
 */
package app.filter.base

import android.graphics.Bitmap
import android.graphics.PointF
import android.opengl.GLES20
import app.filter.abstracts.BitmapAcceptable
import app.filter.abstracts.SizedFilter
import app.util.GlUtil
import glfilter.SkyTiltControl
import java.nio.FloatBuffer
import java.util.LinkedList

/**
 * The GL filter every filter of the app extends: a program of one vertex and one fragment shader
 * that draws a texture. Without shaders it draws the texture as it is.
 *
 * GL work runs on the thread that owns the context: [init] and [draw] there; setters queue their
 * GL calls with [runOnDraw] until the next draw.
 */
open class BaseFilter(
    private val vertexShader: String = NO_FILTER_VERTEX_SHADER,
    private val fragmentShader: String = NO_FILTER_FRAGMENT_SHADER
) : SizedFilter, BitmapAcceptable {

    /**
     * Setters on any thread append to this queue and the draw thread drains it; the list itself is
     * the lock for both sides.
     */
    private val pendingOnDraw = LinkedList<Runnable>()
    private var program = 0
    private var positionAttribute = 0
    private var textureCoordinateAttribute = 0
    private var textureUniform = 0
    /**
     * Set between onInit and onInitialized, and cleared first by destroy, so draws after destroy
     * stop before the draw call.
     */
    private var initialized = false

    /**
     * Changed only through onOutputSizeChanged, which also calls the size hook.
     */
    protected var outputWidth = 0
        private set
    protected var outputHeight = 0
        private set

    /** The texture coordinates of the draw in progress, for filters with more inputs. */
    protected var currentTextureBuffer: FloatBuffer? = null
        private set

    /** The texture target the input is bound to (an OES texture for the camera). */
    protected open val textureTarget: Int = GLES20.GL_TEXTURE_2D

    /**
     * The order matters: onInit creates the program, then the flag is set, then onInitialized may
     * queue uniforms for it. Calling init twice creates a second program, which prepare avoids.
     */
    fun init() {
        onInit()
        initialized = true
        onInitialized()
    }

    /** Initializes the filter unless it already is. */
    fun prepare() {
        if (!initialized) init()
    }

    fun isInitialized(): Boolean = initialized

    fun getProgram(): Int = program

    fun destroy() {
        initialized = false
        // Deleting program 0 is ignored by GL, so this also works for a filter that never created
        // a program.
        GLES20.glDeleteProgram(program)
        onDestroy()
    }

    /** Frees what the filter holds; a plain filter frees its program. */
    open fun release() {
        destroy()
    }

    open fun onInit() {
        // The attribute and uniform names below must match the shaders; a name that is missing
        // gives location -1.
        program = GlUtil.createProgram(vertexShader, fragmentShader)
        positionAttribute = GLES20.glGetAttribLocation(program, "position")
        textureUniform = GLES20.glGetUniformLocation(program, "inputImageTexture")
        textureCoordinateAttribute = GLES20.glGetAttribLocation(program, "inputTextureCoordinate")
    }

    open fun onInitialized() {}

    open fun onDestroy() {}

    fun onOutputSizeChanged(width: Int, height: Int) {
        outputWidth = width
        outputHeight = height
        onSizeChanged(width, height)
    }

    open fun onSizeChanged(width: Int, height: Int) {}

    /**
     * Does nothing here; size changes come through onOutputSizeChanged.
     */
    open fun setOutputSize(width: Int, height: Int) {}

    /** Takes the bitmap input of the filter; a filter without one ignores it. */
    open fun setTextureBitmap(bitmap: Bitmap?) {}

    open fun draw(textureId: Int, cubeBuffer: FloatBuffer?, textureBuffer: FloatBuffer?) {
        // Both buffers must be non-null; a null one throws NullPointerException at the !!.
        onDraw(textureId, cubeBuffer!!, textureBuffer!!)
    }

    open fun onDraw(textureId: Int, cubeBuffer: FloatBuffer, textureBuffer: FloatBuffer) {
        // The program is made current before the queued tasks run, because glUniform calls apply
        // to the program in use.
        GLES20.glUseProgram(program)
        runPendingOnDrawTasks()
        // Queued tasks still run on a filter that is not initialized, but nothing is drawn.
        if (!initialized) return
        currentTextureBuffer = textureBuffer
        // glVertexAttribPointer reads from the buffer's current position, so it is rewound first;
        // two floats per vertex over four vertices make the 8-float quad.
        cubeBuffer.position(0)
        GLES20.glVertexAttribPointer(positionAttribute, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer)
        GLES20.glEnableVertexAttribArray(positionAttribute)
        textureBuffer.position(0)
        GLES20.glVertexAttribPointer(textureCoordinateAttribute, 2, GLES20.GL_FLOAT, false, 0, textureBuffer)
        GLES20.glEnableVertexAttribArray(textureCoordinateAttribute)
        // An id of -1 skips binding, so the draw samples whatever is already bound to unit 0.
        if (textureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
            GLES20.glBindTexture(textureTarget, textureId)
            GLES20.glUniform1i(textureUniform, 0)
        }
        // Runs after the main input and attributes are set and right before the draw call;
        // MixOperation binds its second input here.
        onDrawArraysPre()
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        // Attributes and the texture binding are cleared so that the next filter starts from a
        // clean state.
        GLES20.glDisableVertexAttribArray(positionAttribute)
        GLES20.glDisableVertexAttribArray(textureCoordinateAttribute)
        GLES20.glBindTexture(textureTarget, 0)
    }

    open fun onDrawArraysPre() {}

    open fun runPendingOnDrawTasks() {
        // The lock is reentrant, so a task that calls runOnDraw appends to the same queue and runs
        // in this same drain loop.
        synchronized(pendingOnDraw) {
            while (pendingOnDraw.isNotEmpty()) {
                pendingOnDraw.removeFirst().run()
            }
        }
    }

    fun runOnDraw(runnable: Runnable) {
        synchronized(pendingOnDraw) {
            pendingOnDraw.addLast(runnable)
        }
    }

    fun setFloat(location: Int, value: Float) {
        // The value is captured now and sent on the next draw; several sets to one location run in
        // order, so the last one wins.
        runOnDraw { GLES20.glUniform1f(location, value) }
    }

    fun setPoint(location: Int, point: PointF) {
        // The point's x and y are read when the task runs, not now, so changes to the same PointF
        // before the draw are what GL receives.
        runOnDraw { GLES20.glUniform2fv(location, 1, floatArrayOf(point.x, point.y), 0) }
    }

    fun setFloatArray(location: Int, values: FloatArray) {
        // The array is wrapped when the task runs, so its contents at draw time are sent, with
        // values.size as the count.
        runOnDraw { GLES20.glUniform1fv(location, values.size, FloatBuffer.wrap(values)) }
    }

    // SizedFilter: the size reaches onSizeChanged; the tilt reaches filters that follow it.
    override fun applyViewport(fixed: Boolean, viewport: Float) {
        (this as? SkyTiltControl)?.setFixedTilt(fixed, viewport)
    }

    /**
     * Only filters that also implement SkyTiltControl react; for the others, both viewport calls
     * do nothing.
     */
    override fun updateViewport(viewport: Float) {
        (this as? SkyTiltControl)?.setTargetTilt(viewport)
    }

    /**
     * Same as onOutputSizeChanged, so the size is stored and reaches onSizeChanged.
     */
    override fun setSize(width: Int, height: Int) = onOutputSizeChanged(width, height)

    /** No single filter draws mirrored; a pipeline keeps the setting. */
    override fun setMirrorEnabled(enabled: Boolean) {}

    // BitmapAcceptable: the pipeline's bitmaps reach setTextureBitmap, and release frees them.
    override fun setBitmap(bitmap: Bitmap?) = setTextureBitmap(bitmap)

    /**
     * For a plain filter, release is destroy, so this deletes the program and must run on the GL
     * thread.
     */
    override fun releaseBitmap() = release()

    companion object {
        // Passes the position and coordinates through unchanged; the two floats per vertex fill x
        // and y, and GL supplies z = 0 and w = 1.
        const val NO_FILTER_VERTEX_SHADER = """attribute vec4 position;
attribute vec4 inputTextureCoordinate;

varying vec2 textureCoordinate;

void main()
{
    gl_Position = position;
    textureCoordinate = inputTextureCoordinate.xy;
}"""

        // Samples the input at the interpolated coordinate and outputs it unchanged.
        const val NO_FILTER_FRAGMENT_SHADER = """varying highp vec2 textureCoordinate;

uniform sampler2D inputImageTexture;

void main()
{
    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);
}"""
    }
}
