/*
 * Small OpenGL ES 2.0 helpers for the filters. They build direct float buffers of texture
 * coordinates, allocate render and camera textures, generate framebuffer names, and compile and
 * link shader programs. Every call needs a GL context that is current on the calling thread.
 * Shader build failures are logged and returned as 0.
 */
package app.util

import android.opengl.GLES11Ext
import android.opengl.GLES20
import app.gl.coords.CubeTextureType
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

object GlUtil {

    /** A new direct buffer holding the coordinates of [type]. */
    @JvmStatic
    fun getCubeTextureBuffer(type: CubeTextureType): FloatBuffer =
        ByteBuffer.allocateDirect(type.coords.size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().apply {
            put(type.coords)
            // put leaves the position at the end; rewinding lets GL read from the first
            // coordinate.
            position(0)
        }

    /** [count] RGBA textures of [width] x [height], to draw into. */
    @JvmStatic
    @JvmOverloads
    fun createTextures(width: Int, height: Int, count: Int, magFilter: Int = GLES20.GL_LINEAR, minFilter: Int = GLES20.GL_LINEAR): IntArray {
        val textures = IntArray(count)
        GLES20.glGenTextures(count, textures, 0)
        for (texture in textures) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture)
            // Null data allocates the texture storage without uploading pixels, so the texture is
            // ready to render into.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null)
            setParameters(GLES20.GL_TEXTURE_2D, magFilter, minFilter)
        }
        // Leaves no 2D texture bound after the loop.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
        return textures
    }

    /** One texture for the camera's SurfaceTexture. */
    @JvmStatic
    fun createOesTexture(): IntArray {
        val textures = IntArray(1)
        GLES20.glGenTextures(1, textures, 0)
        // The external OES target is the one a SurfaceTexture fills; no storage is allocated here.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0])
        setParameters(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_LINEAR, GLES20.GL_LINEAR)
        return textures
    }

    @JvmStatic
    fun createFramebuffers(count: Int): IntArray {
        val framebuffers = IntArray(count)
        // Only names are generated; no attachments are made here.
        GLES20.glGenFramebuffers(count, framebuffers, 0)
        return framebuffers
    }

    /** Compiles and links the two shaders; 0 when either fails. */
    @JvmStatic
    fun createProgram(vertexShader: String, fragmentShader: String): Int {
        val vertex = loadShader(GLES20.GL_VERTEX_SHADER, vertexShader)
        val fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader)
        // A failed shader has already been logged and deleted by loadShader.
        if (vertex == 0 || fragment == 0) return 0
        val program = GLES20.glCreateProgram()
        GLES20.glAttachShader(program, vertex)
        GLES20.glAttachShader(program, fragment)
        GLES20.glLinkProgram(program)
        val status = IntArray(1)
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0)
        // Deleting after linking is allowed: GL keeps a shader while it is attached to a program.
        GLES20.glDeleteShader(vertex)
        GLES20.glDeleteShader(fragment)
        if (status[0] == 0) {
            Logger2.warn("GlUtil", "createProgram: " + GLES20.glGetProgramInfoLog(program))
            return 0
        }
        return program
    }

    private fun loadShader(type: Int, source: String): Int {
        val shader = GLES20.glCreateShader(type)
        GLES20.glShaderSource(shader, source)
        GLES20.glCompileShader(shader)
        val status = IntArray(1)
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0)
        if (status[0] == 0) {
            Logger2.warn("GlUtil", "loadShader: " + GLES20.glGetShaderInfoLog(shader))
            GLES20.glDeleteShader(shader)
            return 0
        }
        return shader
    }

    private fun setParameters(target: Int, magFilter: Int, minFilter: Int) {
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MAG_FILTER, magFilter.toFloat())
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MIN_FILTER, minFilter.toFloat())
        // With the default linear filters, clamp-to-edge wrapping keeps non-power-of-two textures
        // usable in GLES 2.0.
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE.toFloat())
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE.toFloat())
    }
}
