/*
 * Writes a Glide bitmap resource to a stream at the quality given to the constructor, as PNG when
 * the bitmap has alpha and as JPEG otherwise.
 */
package app.glide

import android.graphics.Bitmap
import android.graphics.Bitmap.CompressFormat
import android.util.Log
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.resource.bitmap.BitmapEncoder
import java.io.OutputStream

class GlideBitmapEncoder(
    private val quality: Int = 90
) : BitmapEncoder() {

    companion object {
        private val TAG = GlideBitmapEncoder::class.simpleName
    }

    override fun getId(): String {
        return "PicnicGlideBitmapEncoder.com.dorvira.picnic.glide"
    }

    /**
     * Bitmaps that GlideBitmapDecoder decoded from JPEG have their alpha flag cleared, so they are
     * encoded as JPEG.
     */
    private fun Bitmap.compressFormat() : CompressFormat = if (hasAlpha()) {
        CompressFormat.PNG
    } else {
        CompressFormat.JPEG
    }

    override fun encode(resource: Resource<Bitmap>, os: OutputStream): Boolean {
        // A null bitmap throws here, outside the try, instead of returning false.
        val bitmap = resource.get()!!
        val format = bitmap.compressFormat()
        Log.d(TAG, "encode: Encoding Bitmap ${bitmap.width}x${bitmap.height} Format ? $format")
        return try {
            when(format) {
                // PNG is lossless, so quality only affects the JPEG branch.
                CompressFormat.PNG -> bitmap.compress(CompressFormat.PNG, quality, os)
                CompressFormat.JPEG -> bitmap.compress(CompressFormat.JPEG, quality, os)
                else -> false
            }
        } catch (t: Throwable) {
            t.printStackTrace()
            false
        }
    }
}
