/*
 * Builds a new coordinate array from TEXTURE_0, first rotating its corners and then mirroring x or
 * y. The shared TEXTURE_0 array is only read, never changed.
 */
package app.gl.texture

import app.gl.coords.CubeTextureType

object TextureCoordUtils {

    /**
     * The texture coordinates of the quad turned clockwise by [rotation], then flipped.
     * Each corner takes the coordinates of the corner a quarter turn back per 90 degrees, so
     * ROTATION_90 gives [CubeTextureType.TEXTURE_90].
     */
    @JvmStatic
    fun getTextureCoords(rotation: Rotation, flipHorizontal: Boolean, flipVertical: Boolean): FloatArray {
        val base = CubeTextureType.TEXTURE_0.coords
        // Corners in strip order: bottom-left, bottom-right, top-left, top-right; clockwise order of
        // those indices is 0, 2, 3, 1.
        val clockwise = intArrayOf(0, 2, 3, 1)
        val steps = rotation.degrees / 90
        val coords = FloatArray(8)
        for (i in 0 until 4) {
            // For ROTATION_90, corner 0 takes corner 1's (1,0), 1 takes 3's (1,1), 2 takes 0's
            // (0,0) and 3 takes 2's (0,1). The + 4 keeps the index from going negative.
            val from = clockwise[(clockwise.indexOf(i) - steps + 4) % 4]
            coords[i * 2] = base[from * 2]
            coords[i * 2 + 1] = base[from * 2 + 1]
        }
        for (i in 0 until 4) {
            // Flips apply to the rotated result and swap 0 and 1 on that axis.
            if (flipHorizontal) coords[i * 2] = 1f - coords[i * 2]
            if (flipVertical) coords[i * 2 + 1] = 1f - coords[i * 2 + 1]
        }
        return coords
    }
}
