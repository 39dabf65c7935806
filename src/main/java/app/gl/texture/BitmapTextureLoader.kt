/*
 * Uploads a bitmap into a GL_TEXTURE_2D on the calling thread, which must have a current GL
 * context. A texture id from an earlier call can be passed back to overwrite that texture in
 * place.
 */
package app.gl.texture

import android.graphics.Bitmap
import android.opengl.GLES20
import android.opengl.GLUtils

/**
 * Holds no state; each call leaves the texture it worked on bound to GL_TEXTURE_2D.
 */
object BitmapTextureLoader {

    /**
     * Uploads [bitmap] into a new texture, or into [usedTextureId] when it is not -1, and returns
     * the texture id. [recycle] recycles the bitmap afterwards.
     */
    @JvmStatic
    fun loadTexture(bitmap: Bitmap, usedTextureId: Int, recycle: Boolean): Int {
        val textures = IntArray(1)
        if (usedTextureId == -1) {
            GLES20.glGenTextures(1, textures, 0)
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0])
            // Linear filtering without mipmaps, plus clamp-to-edge wrapping, lets OpenGL ES 2.0
            // sample textures whose sides are not powers of two.
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR.toFloat())
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR.toFloat())
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE.toFloat())
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE.toFloat())
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0)
        } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, usedTextureId)
            // The bitmap must fit inside the size the texture was first given. The texture keeps
            // its earlier parameters and size.
            GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, bitmap)
            textures[0] = usedTextureId
        }
        if (recycle) {
            bitmap.recycle()
        }
        return textures[0]
    }
}
