/*
 * Names the four quarter turns; TextureCoordUtils divides degrees by 90 to count the steps.
 */
package app.gl.texture

enum class Rotation(val degrees: Int) {
    NORMAL(0), ROTATION_90(90), ROTATION_180(180), ROTATION_270(270);

    companion object {
        /** Any angle that is not a quarter turn in 0..270 gives NORMAL. */
        @JvmStatic
        fun fromDegrees(degrees: Int): Rotation = values().firstOrNull { it.degrees == degrees } ?: NORMAL
    }
}
