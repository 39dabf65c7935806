/*
 * Declares what a photo GL view offers callers: its working image, applying or bypassing a filter,
 * redrawing, and releasing resources.
 */
package app.photo.render

import android.content.Context
import android.graphics.Bitmap
import com.dorvira.picnic.model.filter.Filter

abstract class FilterGLView(ctx: Context) : PhotoGLView(ctx) {
    abstract val workingImageBitmap: Bitmap?

    abstract val workingImagePath: String?

    abstract fun applyFilter(filter: Filter)

    abstract fun releaseResources()

    abstract fun enableBypass()

    abstract fun disableBypass()

    abstract fun refreshView()
}
