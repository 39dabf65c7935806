/*
 * Supplies a square size whose sides both equal the longer display edge, read from the context's
 * display metrics on each call.
 */
package app.sizing

import android.content.Context

/**
 * val SizeProvider = ScreenSizeProvider(context)
 * val size = SizeProvider.getSize()
 */
class ScreenSizeProvider(private val context: Context) : SizeProvider {

    override suspend fun getSize(): Size {
        context.resources.displayMetrics.let {
            // Example: display metrics of 1080x2340 give Size(2340, 2340).
            val px = Dimension.Pixel(Math.max(it.widthPixels, it.heightPixels))
            return Size(px, px)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        return other is ScreenSizeProvider
                && context == other.context
    }

    override fun hashCode(): Int = context.hashCode()
}
