/*
 * Decodes image files downsampled toward a target size, stretches bitmaps to exact dimensions,
 * rotates them by an EXIF value, and writes pixels as normalized RGB floats into a ByteBuffer. A
 * typical path is decodeScaled (decodeFile, then scaleBitmap), with writeNormalizedPixels applied
 * to the result. The defaults for size, mean and std come from the constructor. pixelBuffer is
 * reused across calls to writeNormalizedPixels, so one instance should not be shared between
 * threads.
 */
package app.media

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import app.bitmap.BitmapDecoder
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.nio.ByteBuffer

class BitmapLoader(
    private val targetWidth: Int,
    private val targetHeight: Int,
    private val defaultMean: FloatArray,
    private val defaultStd: FloatArray,
    context: Context,
) {
    /**
     * Grown only when the pixel count changes, so repeated calls with same-sized bitmaps allocate
     * nothing.
     */
    private var pixelBuffer = IntArray(0)
    private var floatBuffer = FloatArray(0)
    // Taken on the first rotation, so an upright image needs no Glide.
    private val bitmapPool: BitmapPool by lazy { Glide.get(context).bitmapPool }

    /**
     * Example: a 4000x3000 image with a 1000x1000 request gives halves 2000x1500. At 1, both are
     * at least 1000, so the size doubles to 2. At 2, 750 < 1000, so the result is 2 and the image
     * decodes at 2000x1500.
     */
    private fun calculateSampleSize(width: Int, height: Int, reqWidth: Int, reqHeight: Int): Int {
        // Calculate the largest sampleSize value that is a power of 2 and keeps both
        // height and width larger than the requested height and width.
        return if (width > reqWidth || height > reqHeight) {
            val halfWidth = width / 2
            val halfHeight = height / 2
            var inSampleSize = 1
            while (halfWidth / inSampleSize >= reqWidth && halfHeight / inSampleSize >= reqHeight) inSampleSize *= 2
            inSampleSize
        } else {
            1
        }
    }

    fun writeNormalizedPixels(
        dstImageBuffer: ByteBuffer,
        bitmap: Bitmap,
        mean: FloatArray = defaultMean,
        std: FloatArray = defaultStd
    ) {
        // The buffer must hold exactly width*height ints for getPixels with stride bitmap.width.
        pixelBuffer =
            if (pixelBuffer.size == bitmap.width * bitmap.height) pixelBuffer else IntArray(
                bitmap.width * bitmap.height
            )
        bitmap.getPixels(pixelBuffer, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        // Each ARGB pixel yields three floats (12 bytes) in row-major order, and alpha is dropped.
        // dstImageBuffer needs that much room, or putFloat throws BufferOverflowException.
        // Example: with mean 0.5 and std 0.5, a channel of 255 gives 1.0 and a channel of 0 gives
        // -1.0.
        for (x in pixelBuffer) {
            val r = (((x shr 16) and 0xFF) / 255f - mean[0]) / std[0]
            dstImageBuffer.putFloat(r)
            val g = (((x shr 8) and 0xFF) / 255f - mean[1]) / std[1]
            dstImageBuffer.putFloat(g)
            val b = ((x and 0xFF) / 255f - mean[2]) / std[2]
            dstImageBuffer.putFloat(b)
        }
    }

    fun decodeScaled(filePath: String, maxImageWidth: Int = targetWidth, maxImageHeight: Int = targetHeight): Bitmap {
        val bitmap = decodeFile(filePath, maxImageWidth, maxImageHeight)
        return scaleBitmap(bitmap, maxImageWidth, maxImageHeight)
    }

    fun decodeFile(filePath: String, reqWidth: Int, reqHeight: Int): Bitmap {
        // Relies on outWidth and outHeight already being set in the returned options, because the
        // sample size is computed from them.
        val options = BitmapDecoder.readFileOptions(filePath)
        options.inJustDecodeBounds = false
        options.inSampleSize = calculateSampleSize(
            options.outWidth,
            options.outHeight,
            reqWidth,
            reqHeight
        )
        return decode(filePath, options)
    }

    /**
     * BitmapFactory returns null for missing or undecodable files, which is turned into an
     * IllegalStateException.
     */
    private fun decode(filePath: String, options: BitmapFactory.Options): Bitmap {
        return BitmapFactory.decodeFile(filePath, options) ?: run {
            throw IllegalStateException("Bitmap decode failed")
        }
    }

    /**
     * X and Y are scaled independently, so the result is exactly maxImageWidth x maxImageHeight
     * and the aspect ratio is not preserved. Filtering is off, giving nearest-neighbour sampling.
     */
    fun scaleBitmap(bitmap: Bitmap, maxImageWidth: Int = targetWidth, maxImageHeight: Int = targetHeight): Bitmap {
        if (bitmap.isRecycled) throw IllegalStateException("Bitmap was recycled")
        val matrix = Matrix()
        matrix.postScale(
            maxImageWidth.toFloat() / bitmap.width,
            maxImageHeight.toFloat() / bitmap.height
        )
        return Bitmap.createBitmap(
            bitmap,
            0,
            0,
            bitmap.width,
            bitmap.height,
            matrix,
            false
        )
    }

    /**
     * rotationValue is an EXIF orientation value, and the bitmap pool lets Glide take the output
     * bitmap from its pool.
     */
    fun rotateByExif(bitmap: Bitmap, rotationValue: Int): Bitmap = TransformationUtils.rotateImageExif(
        bitmap,
        bitmapPool,
        rotationValue
    )
}
