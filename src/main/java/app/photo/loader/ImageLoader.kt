/*
 * A Thread subclass, so each instance runs only once: call start() to load, and interrupt() to
 * drop a result that is no longer wanted.
 */
package app.photo.loader

import android.graphics.Bitmap
import android.util.Size
import app.bitmap.BitmapLoader

/**
 * Decodes the image at [path] on its own thread, sampled to fit [targetSize] and turned upright by
 * its EXIF, and hands the bitmap or an error to [listener] from that thread.
 */
class ImageLoader(
    private val path: String,
    private val targetSize: Size,
    private val listener: LoadListener,
) : Thread() {

    interface LoadListener {
        fun onBitmapReady(resized: Bitmap)

        fun onError(message: String?)
    }

    override fun run() {
        val bitmap: Bitmap? = BitmapLoader.decodeSampledBitmapFromPath(path, targetSize.width, targetSize.height)
        // An interrupt during decoding drops the result: the bitmap is recycled and neither
        // callback runs.
        if (isInterrupted) {
            bitmap?.recycle()
        } else if (bitmap == null) {
            // A null from the decoder is reported as an error that names the path.
            listener.onError("cannot decode $path")
        } else {
            listener.onBitmapReady(bitmap)
        }
    }
}
