/*
 * Three ratios; next cycles FULL, then 3:4, then 1:1, then back to FULL.
 */
package app.camera.settings

/** The preview and picture ratio. CameraSettings stores the ordinal, so the order stays. */
enum class AspectRatio {
    RATIO_FULL, RATIO_3_4, RATIO_1_1;

    val isFull: Boolean get() = this == RATIO_FULL

    fun isSquare() = this == RATIO_1_1

    /**
     * The modulo wraps the last value to the first, for example RATIO_1_1 (ordinal 2) becomes
     * RATIO_FULL.
     */
    fun next() = values()[(ordinal + 1) % values().size]
}
