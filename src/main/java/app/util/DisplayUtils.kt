/*
 * Converts dp to pixels, e.g. 16 dp at density 2.625 gives 42 px.
 */
package app.util

import android.content.Context
import kotlin.math.roundToInt

object DisplayUtils {

    /** dp in the display's density, rounded to whole pixels. */
    @JvmStatic
    fun dpToPx(context: Context, dp: Int): Int = (dp * context.resources.displayMetrics.density).roundToInt()
}
