/*
 * Adds a second input to a filter, bound on texture unit 3 just before each draw. The texture
 * comes either from an id given with setMixTexture or from a bitmap uploaded by a queued task.
 * Only an uploaded texture is owned: it is deleted on destroy, and its bitmap is recycled by
 * release. Both inputs are sampled with the same coordinate buffer.
 */
package app.filter.base

import android.graphics.Bitmap
import android.opengl.GLES20
import app.gl.texture.BitmapTextureLoader

/**
 * A filter with a second input: a texture drawn by an earlier operation ([setMixTexture]) or a
 * bitmap uploaded on the next draw ([setTextureBitmap]).
 */
abstract class MixOperation(vertexShader: String, fragmentShader: String) : BaseFilter(vertexShader, fragmentShader) {

    private var secondTextureCoordinateAttribute = 0
    private var secondTextureUniform = 0
    /**
     * -1 until a texture is given or uploaded.
     */
    private var secondTexture = -1
    /**
     * True only for a texture this filter uploaded; ids from setMixTexture belong to the caller
     * and are never deleted here.
     */
    private var ownsSecondTexture = false
    private var bitmap: Bitmap? = null

    fun setMixTexture(textureId: Int) {
        secondTexture = textureId
    }

    override fun setTextureBitmap(bitmap: Bitmap?) {
        // A null or already recycled bitmap is ignored and leaves the current input in place.
        if (bitmap == null || bitmap.isRecycled) return
        this.bitmap = bitmap
        runOnDraw {
            // Only the first bitmap after init or destroy is uploaded; the recycled check is
            // repeated because release may recycle the bitmap before the queued task runs.
            if (!ownsSecondTexture && !bitmap.isRecycled) {
                // The upload happens with unit 3 active, the same unit the second input is sampled
                // from.
                GLES20.glActiveTexture(GLES20.GL_TEXTURE3)
                secondTexture = BitmapTextureLoader.loadTexture(bitmap, -1, false)
                ownsSecondTexture = true
            }
        }
    }

    override fun release() {
        // Frees only the bitmap; the GL texture made from it stays until onDestroy.
        bitmap?.takeIf { !it.isRecycled }?.recycle()
        bitmap = null
    }

    override fun onInit() {
        // super.onInit must run first so that getProgram returns the compiled program used for the
        // lookups below.
        super.onInit()
        secondTextureCoordinateAttribute = GLES20.glGetAttribLocation(getProgram(), "inputTextureCoordinate2")
        secondTextureUniform = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture2")
        GLES20.glEnableVertexAttribArray(secondTextureCoordinateAttribute)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (ownsSecondTexture) {
            GLES20.glDeleteTextures(1, intArrayOf(secondTexture), 0)
            secondTexture = -1
            ownsSecondTexture = false
        }
    }

    /**
     * Runs on every draw after the base has set this draw's coordinates, so the second input
     * reuses the same coordinates and transform as the first.
     */
    override fun onDrawArraysPre() {
        super.onDrawArraysPre()
        GLES20.glEnableVertexAttribArray(secondTextureCoordinateAttribute)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, secondTexture)
        GLES20.glUniform1i(secondTextureUniform, 3)
        // Never null here, because onDraw sets it before calling this hook.
        currentTextureBuffer?.let {
            it.position(0)
            GLES20.glVertexAttribPointer(secondTextureCoordinateAttribute, 2, GLES20.GL_FLOAT, false, 0, it)
        }
    }

    companion object {
        /**
         * Passes both coordinate sets through unchanged, so the fragment shader receives one for
         * each input.
         */
        const val TWO_INPUT_VERTEX_SHADER = """attribute vec4 position;
attribute vec4 inputTextureCoordinate;
attribute vec4 inputTextureCoordinate2;

varying vec2 textureCoordinate;
varying vec2 textureCoordinate2;

void main()
{
    gl_Position = position;
    textureCoordinate = inputTextureCoordinate.xy;
    textureCoordinate2 = inputTextureCoordinate2.xy;
}"""
    }
}
