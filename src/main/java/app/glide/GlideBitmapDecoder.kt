/*
 * Decodes an image stream into a Glide bitmap resource, downsampled by a power of two and turned
 * upright from its EXIF orientation. decode gets the format and orientation from ImageInfoReader,
 * then decodeStream buffers all the bytes, sizes the sample through calculateSampleSize under the
 * SizePolicy, and decodes. Any exception on that path rewinds the stream and falls back to the
 * inherited decoder.
 */
package app.glide

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Bitmap.Config
import android.media.ExifInterface
import app.bitmap.BitmapDecoder
import app.glide.ImageInfoReader.ImageFormat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.resource.bitmap.BitmapResource
import com.bumptech.glide.load.resource.bitmap.StreamBitmapDecoder
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.io.BufferedInputStream
import java.io.IOException
import java.io.InputStream

class GlideBitmapDecoder(
    private val context: Context,
    private val decodeConfig: Config = Config.ARGB_8888,
    private val sizePolicy: SizePolicy = SizePolicy.BIGGER_ONE
) : StreamBitmapDecoder(context, mapConfig(decodeConfig)) {

    companion object {
        /**
         * Only the inherited fallback decoder uses this format, because the main path sets
         * decodeConfig on the options directly; configs other than these two map to RGB_565.
         */
        private fun mapConfig(config: Config) : DecodeFormat = when(config) {
            Config.RGB_565 -> DecodeFormat.PREFER_RGB_565
            Config.ARGB_8888 -> DecodeFormat.PREFER_ARGB_8888
            else -> DecodeFormat.PREFER_RGB_565
        }
    }

    /**
     * BIGGER_ONE keeps at least one side at or above the requested size, BIGGER_BOTH keeps both
     * sides there, and SMALLER_BOTH brings both sides to or below it.
     */
    enum class SizePolicy {
        BIGGER_ONE,
        BIGGER_BOTH,
        SMALLER_BOTH,
    }

    @Throws(IOException::class)
    private fun decodeStream(stream: InputStream, width: Int, height: Int, orientation: Int): Resource<Bitmap> {
        val bis = BufferedInputStream(stream)
        val bytes = bis.readBytes()

        val options = BitmapDecoder.readByteArrayOptions(bytes)

        options.apply {
            // The raw bounds go in, and calculateSampleSize swaps them for 90 or 270 degree
            // orientations so they compare with the requested size after rotation.
            inSampleSize = calculateSampleSize(orientation, outWidth, outHeight, width, height)
            inPreferredConfig = decodeConfig
            inJustDecodeBounds = false
        }

        val pool = Glide.get(context).bitmapPool
        val decoded = TransformationUtils.rotateImageExif(
            BitmapDecoder.decodeByteArray(bytes, 0, bytes.size, options),
            pool,
            orientation
        )

        return BitmapResource.obtain(decoded, pool)
    }

    private fun Int.rotatedSize(width: Int, height: Int) : IntArray {
        return when (TransformationUtils.getExifOrientationDegrees(this)) {
            90, 270 -> intArrayOf(height, width)
            else -> intArrayOf(width, height)
        }
    }

    /**
     * For 4000x3000 against 1000x1000 the ratios are 4 and 3: BIGGER_ONE takes 4, BIGGER_BOTH
     * takes 3 and rounds it down to 2, and SMALLER_BOTH takes 4.
     */
    private fun calculateSampleSize(orientation: Int, outWidth: Int, outHeight: Int, width: Int, height: Int): Int {
        val (wW, hH) = orientation.rotatedSize(outWidth, outHeight)
        var maxIntegerFactor = 0
        when(sizePolicy) {
            SizePolicy.BIGGER_ONE -> {
                maxIntegerFactor = Math.max(wW / width, hH / height)
            }
            SizePolicy.BIGGER_BOTH -> {
                maxIntegerFactor = Math.min(wW / width, hH / height)
            }
            SizePolicy.SMALLER_BOTH -> {
                val maxFactor = Math.max(hH.toFloat() / height, wW.toFloat() / width)
                val integerFactor = Math.ceil(maxFactor.toDouble()).toFloat().toInt()
                val lowerOneBit = Integer.highestOneBit(integerFactor)
                val sampleSize = Math.max(1, lowerOneBit)
                // Goes up to the next power of two unless the factor already is one: 5 gives 4,
                // which shifts to 8, so 5000x3000 against 1000x1000 decodes at 625x375.
                val shifted = sampleSize shl (if (sampleSize < integerFactor) 1 else 0)
                maxIntegerFactor = Math.max(1, Integer.highestOneBit(shifted))
            }
        }
        // A source smaller than the request gives 0 here, which ends as sample size 1.
        val lowerOneBit = Integer.highestOneBit(maxIntegerFactor)
        return Math.max(1, lowerOneBit)
    }

    override fun decode(
        source: InputStream,
        width: Int,
        height: Int
    ): Resource<Bitmap> {
        val infoReader = ImageInfoReader(source)
        val format = infoReader.format
        val orientation = infoReader.orientation
        val wrappedStream = infoReader.reader
        // -1: 헤더에서 방향을 읽지 못한 경우
        val orientationValue = if (orientation == -1) {
            ExifInterface.ORIENTATION_NORMAL
        } else {
            orientation
        }
        return try {
            decodeStream(wrappedStream, width, height, orientationValue).apply {
                // Clearing the alpha flag makes GlideBitmapEncoder write this bitmap as JPEG
                // rather than PNG.
                if (format == ImageFormat.JPEG) {
                    get().setHasAlpha(false)
                }
            }
        } catch (e: Exception) {
            // On any decode failure, Glide's own stream decoder is tried on the wrapped stream,
            // rewound to the first byte by the mark ImageInfoReader set.
            wrappedStream.reset()
            super.decode(wrappedStream, width, height)
        }
    }

    override fun getId(): String {
        return "PicnicGlideResourceDecoder.com.dorvira.picnic.glide"
    }
}
