package app.base

import android.graphics.Point
import android.graphics.Rect
import kotlin.math.max
import kotlin.math.min

/**
 * The camera preview's areas for a screen of the given resolution: the full screen, 3:4 and 1:1,
 * all as wide as the screen. The 3:4 area starts at the top and the 1:1 area is centred in it;
 * the top offset is where the 1:1 area ends (the bottom cover's height).
 */
abstract class BaseAspectRatio {

    private val rectFull = Rect()
    private val rect3x4 = Rect()
    private val rect1x1 = Rect()
    private var topOffset = 0

    open fun initialize(resolution: Point) {
        val width = resolution.x
        val height34 = width * 4 / 3
        val top11 = (height34 - width) / 2
        topOffset = height34 - top11
        rectFull.set(0, 0, width, resolution.y)
        rect3x4.set(0, 0, width, height34)
        rect1x1.set(0, top11, width, top11 + width)
    }

    fun getTopOffset(): Int = topOffset

    fun getRectFull(): Rect = Rect(rectFull)

    fun getRect3x4(): Rect = Rect(rect3x4)

    fun getRect1x1(): Rect = Rect(rect1x1)

    companion object {
        /** True once a view is measured (both sides above 0), so its layout can be fitted. */
        fun isMeasured(resolution: Point): Boolean = resolution.x > 0 && resolution.y > 0

        /** Longer than 16:9, in either orientation. */
        fun isTallScreen(size: Point): Boolean =
            max(size.x, size.y) * 9 > min(size.x, size.y) * 16
    }
}
