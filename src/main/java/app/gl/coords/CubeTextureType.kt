/*
 * Each array holds four corners as x,y pairs. Vertex positions run from -1 to 1 and texture
 * coordinates from 0 to 1.
 */
package app.gl.coords

/**
 * The fixed vertex and texture coordinate sets of a full-screen quad (triangle strip order).
 * CUBE_OES draws upright into a texture; CUBE_2D is turned upside down, for the screen pass that
 * shows such a texture. TEXTURE_0 and TEXTURE_90 are the texture coordinates unturned and turned
 * by 90 degrees.
 */
enum class CubeTextureType(val coords: FloatArray) {
    CUBE_OES(floatArrayOf(-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f)),
    /**
     * The same corners as CUBE_OES with y negated.
     */
    CUBE_2D(floatArrayOf(-1f, 1f, 1f, 1f, -1f, -1f, 1f, -1f)),
    TEXTURE_0(floatArrayOf(0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f)),
    TEXTURE_90(floatArrayOf(1f, 0f, 1f, 1f, 0f, 0f, 0f, 1f))
}
