/*
 * Reads an image's type and EXIF orientation from its header while keeping the stream rewindable
 * for the decoder that follows. The constructor wraps the input in a buffered stream and marks it.
 * It then parses the header twice, with a reset after each pass, and exposes the wrapped stream as
 * reader, positioned at the first byte. GlideBitmapDecoder reads format and orientation, then
 * decodes from reader and resets it on failure.
 */
package app.glide

import android.media.ExifInterface
import android.util.Log
import com.bumptech.glide.load.resource.bitmap.ImageHeaderParser
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import com.bumptech.glide.util.ByteArrayPool
import com.bumptech.glide.util.ExceptionCatchingInputStream
import com.bumptech.glide.util.MarkEnforcingInputStream
import java.io.IOException
import java.io.InputStream

class ImageInfoReader(resource: InputStream) {

    val reader: MarkEnforcingInputStream
    private var imageType: ImageHeaderParser.ImageType? = null
    /**
     * Set to -1 when reading the header throws, and GlideBitmapDecoder treats that value as normal
     * orientation.
     */
    var orientation = ExifInterface.ORIENTATION_UNDEFINED
        private set
    /**
     * Stays null when reading the header throws, since it is only set after both parses and resets
     * succeed.
     */
    var format : ImageFormat? = null
        private set
    private var orientationDegrees = ExifInterface.ORIENTATION_UNDEFINED

    init {
        val stream = ExceptionCatchingInputStream.obtain(
            RecyclableBufferedInputStream(resource, ByteArrayPool.get().bytes)
        )
        reader = MarkEnforcingInputStream(stream)
        try {
            stream.run {
                // Both header parses must stay within this 5 MB read limit for reset to return to
                // the start.
                mark(5 * 1024 * 1024)
                imageType = ImageHeaderParser(this).type
                reset()
                orientation = ImageHeaderParser(this).orientation
                reset()
                format = mapImageType(imageType)
                orientationDegrees = TransformationUtils.getExifOrientationDegrees(orientation)
            }
        } catch (e: IOException) {
            imageType = null
            orientation = -1
            Log.w(TAG, "Cannot determine the image orientation, type from header", e)
        }
    }

    companion object {
        private val TAG = ImageInfoReader::class.simpleName

        /**
         * PNG with and without alpha both map to PNG, and a null type or any other type maps to
         * UNKNOWN.
         */
        private fun mapImageType(imageType: ImageHeaderParser.ImageType?) : ImageFormat = when (imageType) {
            ImageHeaderParser.ImageType.GIF -> ImageFormat.GIF
            ImageHeaderParser.ImageType.JPEG -> ImageFormat.JPEG
            ImageHeaderParser.ImageType.PNG, ImageHeaderParser.ImageType.PNG_A -> ImageFormat.PNG
            else -> ImageFormat.UNKNOWN
        }
    }

    enum class ImageFormat {
        JPEG,
        PNG,
        GIF,
        BMP,
        UNKNOWN,
        ERROR,
    }

}
