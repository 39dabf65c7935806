/*
 * Size helpers for images: they scale a value by screen density, swap width and height for
 * quarter-turn rotations, and delegate crop fitting to SizeUtils.
 */
package app.common

import android.content.Context
import android.util.DisplayMetrics
import android.util.Size
import app.util.SizeUtils
import kotlin.math.abs

object ImageSizeUtils {

    private val TAG = ImageSizeUtils::class.simpleName

    /**
     * Divides horizontal dpi by the 160 dpi baseline; e.g. 100 at 320 xdpi gives 200.
     */
    fun scaleForDensity(context: Context, size: Int) =
        Math.round(size * (context.resources.displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT))

    fun getRotatedSize(hardwareOfferingSize: Size, rotationDegrees: Int): Size {
        // abs makes -90 and -270 swap as well.
        return if (abs(rotationDegrees) % 180 == 90) {
            // Swap width and height sizes when rotationDegrees is 90 or 270
            Size(hardwareOfferingSize.height, hardwareOfferingSize.width)
        } else {
            Size(hardwareOfferingSize.width, hardwareOfferingSize.height)
        }
    }

    fun getOutputCropSize(originSize: Size, ratioSize: Size): Size = SizeUtils.getFittingSize(originSize, ratioSize)
}
