/*
 * Size arithmetic for pictures, plus one file read. rotate swaps the axes for odd quarter turns,
 * the fit functions work on those rotated sizes, and getImageSize passes a file's size through
 * rotate.
 */
package app.geometry

import android.graphics.Point
import android.util.Size
import app.bitmap.BitmapLoader
import app.bitmap.BitmapDecoder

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
        // The products are computed in Long so large pixel counts cannot overflow Int. Results
        // round down: 1000x1000 cropped to 16:9 gives width min(1000, 1777) = 1000 and height 1000
        // * 9 / 16 = 562.
        val width = minOf(size.width.toLong(), size.height.toLong() * ratio.width / ratio.height).toInt()
        return Size(width, (width.toLong() * ratio.height / ratio.width).toInt())
    }

    /** The upright size of the image file at path (EXIF rotation applied); 0x0 when unreadable. */
    fun getImageSize(path: String): Size {
        val options = BitmapDecoder.readFileOptions(path)
        // Negative sizes are clamped to 0, so an unreadable file yields 0x0 even after rotation.
        return rotate(Size(maxOf(options.outWidth, 0), maxOf(options.outHeight, 0)), BitmapLoader.readExifRotation(path))
    }

    /**
     * The largest size with the image's ratio, turned by degrees, that fits in the parent: a
     * 4000x3000 image in a 1080x1920 parent gives 1080x810.
     */
    fun calculateViewSize(parentWidth: Int, parentHeight: Int, imageWidth: Int, imageHeight: Int, degrees: Int): Point {
        val image = rotate(Size(imageWidth, imageHeight), degrees)
        if (image.width <= 0 || image.height <= 0) return Point(0, 0)
        // Compares the two ratios by cross-multiplying. A relatively wider image fills the
        // parent's width, otherwise its height. In the example, 1080 * 3000 <= 1920 * 4000, so the
        // width is filled and the height is 1080 * 3000 / 4000 = 810.
        return if (parentWidth.toLong() * image.height <= parentHeight.toLong() * image.width) {
            Point(parentWidth, (parentWidth.toLong() * image.height / image.width).toInt())
        } else {
            Point((parentHeight.toLong() * image.width / image.height).toInt(), parentHeight)
        }
    }
}
