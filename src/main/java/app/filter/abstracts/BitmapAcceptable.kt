/*
 * Lets a filter take its second input from a bitmap, and free it through releaseBitmap when done.
 */
package app.filter.abstracts

import android.graphics.Bitmap

/** A filter that takes one of its inputs from a bitmap (an asset of the filter). */
interface BitmapAcceptable {
    fun setBitmap(bitmap: Bitmap?)

    fun releaseBitmap()
}
