package app.geometry

import android.util.Size

/** Size maths for a taken picture. */
object SizeCalculator {

    /** The size after a rotation by degrees: 90 and 270 swap width and height. */
    fun rotate(size: Size, degrees: Int): Size =
        if (Math.floorMod(degrees, 180) == 90) Size(size.height, size.width) else size

    /**
     * The largest size of the given ratio that fits in size, centred crop: 3000x4000 to 1:1 gives
     * 3000x3000.
     */
    fun cropToRatio(size: Size, ratio: Size): Size {
        val width = minOf(size.width.toLong(), size.height.toLong() * ratio.width / ratio.height).toInt()
        return Size(width, (width.toLong() * ratio.height / ratio.width).toInt())
    }
}
