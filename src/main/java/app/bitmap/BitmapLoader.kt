/*
 * Decodes images from file paths, app assets, camera Image frames and byte arrays into Bitmaps,
 * scaled down by power-of-two sampling. Path and asset decodes first read only the bounds, pick an
 * inSampleSize with calculateInSampleSize, then decode the pixels; path decodes also turn the
 * bitmap upright from its EXIF orientation. decodeWithDiskCache puts a FilterDiskCache in front of
 * asset decoding for JPEG assets.
 */
package app.bitmap

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.media.Image
import androidx.exifinterface.media.ExifInterface
import app.util.Logger2
import com.dorvira.picnic.App
import com.dorvira.picnic.R
import java.io.File
import java.io.InputStream
import java.util.Locale

object BitmapLoader {

    private val TAG = BitmapLoader::class.java.simpleName

    private val maxSize = App.getInteger(R.integer.camera_template_size_max)

    private val midSize = App.getInteger(R.integer.camera_template_size_mid)

    private val maxFileSizeKb = App.getInteger(R.integer.camera_file_kb_max)

    private val IMAGE_EXTENSIONS = arrayOf("jpg", "png", "jpeg", "gif", "bmp", "webp")

    /**
     * Returns a power of two to divide both sides by. With exact it keeps doubling until both
     * sides fit: 4000x800 against 1024x1024 goes to 2000x400, then 1000x200, so 4. Without exact
     * it stops once either side fits, so the same input gives 1 because 800 already fits. Bounds
     * of -1 from a failed bounds read skip both loops and give 1.
     */
    private fun calculateInSampleSize(
        options: BitmapFactory.Options,
        reqWidth: Int,
        reqHeight: Int,
        exact: Boolean
    ): Int {
        val height = options.outHeight
        val width = options.outWidth
        var inSampleSize = 1
        var xSampleSize = width
        var ySampleSize = height
        if (exact) {
            while (ySampleSize > reqHeight || xSampleSize > reqWidth) {
                inSampleSize *= 2
                ySampleSize = height / inSampleSize
                xSampleSize = width / inSampleSize
            }
        } else {
            while (ySampleSize > reqHeight && xSampleSize > reqWidth) {
                inSampleSize *= 2
                ySampleSize = height / inSampleSize
                xSampleSize = width / inSampleSize
            }
        }

        return inSampleSize
    }

    /**
     * Matches by substring on the lowercased text after the last dot, so "JPG" and "jpgs" both
     * match; a path with no dot is tested as a whole.
     */
    fun isImageFile(path: String): Boolean {
        return IMAGE_EXTENSIONS.asSequence()
            .any { path.split(".").last().lowercase(Locale.getDefault()).contains(it) }
    }

    /**
     * Reads the stream twice, bounds first and pixels second, so the stream must support reset to
     * its start; any failure is printed and gives null, and the elapsed time is logged.
     */
    private fun decodeSampledStream(
        stream: InputStream,
        reqWidth: Int,
        reqHeight: Int,
        exact: Boolean
    ): Bitmap? {
        val benchmarkStart = System.currentTimeMillis()

        val ret = runCatching {
            val options = decodeBounds(stream)
            stream.reset()
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight, exact)
            options.inJustDecodeBounds = false

            BitmapDecoder.decodeStream(stream, null, options)
        }

        ret.onFailure { it.printStackTrace() }

        val benchmarkEnd = System.currentTimeMillis()

        Logger2.verbose(TAG, "decodeSampledBitmap: ${(benchmarkEnd - benchmarkStart)}")

        return ret.getOrNull()
    }

    fun decodeSampledBitmapFromPath(
        path: String,
        reqWidth: Int = maxSize,
        reqHeight: Int = maxSize
    ): Bitmap? {
        // Requests above maxSize are lowered to it, so maxSize caps the result.
        val templateSize = maxSize
        val targetWidth = if (reqWidth > templateSize) templateSize else reqWidth
        val targetHeight = if (reqHeight > templateSize) templateSize else reqHeight

        val options = BitmapDecoder.readFileOptions(path)
        options.inSampleSize = calculateInSampleSize(options, targetWidth, targetHeight, true)
        options.inJustDecodeBounds = false

        val rawbm = BitmapDecoder.decodeFile(path, options) ?: return null

        // GIF paths, matched only in all-lower or all-upper case, are redrawn into an ARGB_8888
        // copy.
        val bm = if (path.endsWith("gif") || path.endsWith("GIF")) {
            copyToArgb8888(rawbm)
        } else {
            rawbm
        }

        val rotation = readExifRotation(path)

        val matrix = Matrix()
        matrix.setRotate(rotation.toFloat(), (bm.width / 2).toFloat(), (bm.height / 2).toFloat())

        val result = Bitmap.createBitmap(bm, 0, 0, bm.width, bm.height, matrix, true)

        // createBitmap can hand back its source unchanged, as with an identity matrix when the
        // rotation is 0, so the source is recycled only when a new bitmap was made.
        if (bm != result) bm.recycle()

        Logger2.verbose(TAG, "decodeSampledBitmapFromPath: ${result.width}x${result.height}")

        return result
    }

    fun decodeAssetFile(assetFilePath: String): Bitmap? {
        val manager = App.getAppContext().assets

        val ret = runCatching {
            manager.open(assetFilePath).use { stream ->
                decodeSampledStream(stream, maxSize, maxSize, true)
            }
        }

        ret.onFailure { it.printStackTrace() }

        return ret.getOrNull()
    }

    /**
     * Copies the first plane, which holds the JPEG bytes, and closes the Image before decoding, so
     * the caller must not use the Image afterwards.
     */
    fun decodeJpegImage(jpegImage: Image): Bitmap? {
        val buffer = jpegImage.planes[0].buffer
        val bytes = ByteArray(buffer.remaining())
        buffer.get(bytes)

        jpegImage.close()

        return BitmapDecoder.decodeByteArray(bytes, 0, bytes.size, null)
    }

    fun decodeByteArray(buffer: ByteArray): Bitmap? {
        return BitmapDecoder.decodeByteArray(buffer, 0, buffer.size, null)
    }


    /**
     * Only .jpg and .jpeg assets go through the disk cache, keyed by asset path alone, so a hit
     * returns whatever size was stored first regardless of reqWidth and reqHeight. On a miss the
     * bitmap is returned at once while the cache write runs on another thread.
     */
    fun decodeWithDiskCache(assetFilePath: String, reqWidth: Int, reqHeight: Int): Bitmap? {
        val isJpg = assetFilePath.lowercase(Locale.getDefault()).endsWith("jpg")
                || assetFilePath.lowercase(Locale.getDefault()).endsWith("jpeg")

        val cacheBmp = if (isJpg) {
            FilterDiskCache.getInstance(App.getAppContext()).getBitmap(assetFilePath)
        } else {
            null
        }

        if (cacheBmp == null) {
            val bm = decodeAssetSampled(assetFilePath, reqWidth, reqHeight)
                ?: return null

            if (isJpg) {
                FilterDiskCache.getInstance(App.getAppContext()).putBitmap(bm, assetFilePath)
            }

            return bm
        }

        return cacheBmp
    }

    /**
     * Only 90, 180 and 270 come back as such; unreadable files, a missing tag, flips and the
     * normal orientation all give 0.
     */
    fun readExifRotation(path: String): Int {
        val ei = runCatching {
            ExifInterface(path)
        }.onFailure {
            Logger2.debug(TAG, "cannot read exif")
            it.printStackTrace()
        }.getOrNull()

        var value = 0
        if (ei != null) {
            val orientation = ei.getAttributeInt(
                ExifInterface.TAG_ORIENTATION, -1
            )

            when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> value = 90
                ExifInterface.ORIENTATION_ROTATE_180 -> value = 180
                ExifInterface.ORIENTATION_ROTATE_270 -> value = 270
            }
        }

        return value
    }

    private fun fileLength(path: String): Long {
        return File(path).length()
    }

    private fun decodeBounds(stream: InputStream): BitmapFactory.Options {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeStream(stream, null, options)
        return options
    }

    /**
     * Recycles its input, so callers must use only the returned copy.
     */
    private fun copyToArgb8888(bitmap: Bitmap) : Bitmap {
        val result = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        Canvas(result).apply {
            drawARGB(0, 0, 0, 0)
            drawBitmap(bitmap, 0f, 0f, null)
        }
        bitmap.recycle()
        return result
    }

    fun decodeAssetSampled(
        assetFilePath: String,
        reqWidth: Int,
        reqHeight: Int
    ): Bitmap? {
        val manager = App.getAppContext().assets

        val ret = runCatching {
            manager.open(assetFilePath).use { stream ->
                decodeSampledStream(stream, reqWidth, reqHeight, true)
            }
        }

        ret.onFailure { it.printStackTrace() }

        return ret.getOrNull()
    }


    /**
     * Sizes are counted in units of 1000 bytes and truncated, so 1,500,999 bytes counts as 1500.
     * File.length gives 0 for a missing file, so a missing path with an image extension counts as
     * small.
     */
    fun isSmallImageFile(path: String): Boolean {
        if (!isImageFile(path)) return false

        val fileLen = fileLength(path)

        return (fileLen / 1000).toInt() <= maxFileSizeKb
    }
}
