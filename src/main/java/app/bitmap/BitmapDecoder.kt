/*
 * Decodes bitmaps from byte arrays, files, assets and streams; on the normal path each source is
 * read fully into memory and decoded by one BitmapFactory.decodeByteArray call. File and asset
 * decoding opens a stream and passes it to decodeStream, which buffers it and hands the bytes to
 * decodeByteArray. The read*Options helpers run a bounds-only pass, so callers that pass null
 * options still get a full-size decode.
 */
package app.bitmap

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import app.util.Logger2
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream

// This class is a wrapper around BitmapFactory
object BitmapDecoder {

    private val TAG = BitmapDecoder::class.java.simpleName

    fun decodeByteArray(
        bytes: ByteArray,
        offset: Int,
        length: Int,
        options: BitmapFactory.Options?,
    ): Bitmap? {
        // With null options, a bounds-only pass over the whole array fills the size and type
        // fields. Turning inJustDecodeBounds off again makes the same object produce a real bitmap
        // at inSampleSize 1.
        val opts = options ?: readByteArrayOptions(bytes).apply {
            inJustDecodeBounds = false
        }
        return BitmapFactory.decodeByteArray(bytes, offset, length, opts)
    }

    // -- RESTRICTION : no file bigger than Int.MAX_SIZE
    fun decodeFile(pathName: String, opts: BitmapFactory.Options): Bitmap? {
        return try {
            // use closes the stream once decodeStream has read it, whether decoding succeeds or
            // throws.
            FileInputStream(pathName).use { inputStream ->
                decodeStream(inputStream, null, opts)
            }
        } catch (e: FileNotFoundException) {
            Logger2.error(TAG, "decodeFile: not able to decode file. trying normal BitmapFactory", e)
            // Only a FileNotFoundException from opening the path reaches this fallback, because
            // read errors are handled inside decodeStream.
            BitmapFactory.decodeFile(pathName, opts)
        }
    }

    fun decodeAsset(context: Context, assetPath: String, options: BitmapFactory.Options?): Bitmap? {
        return try {
            // Null options cause a separate bounds-only open of the asset before the real decode
            // opens it again. An IOException from either open returns null.
            val opts = options ?: readAssetOptions(context, assetPath).apply {
                inJustDecodeBounds = false
            }
            context.assets.open(assetPath).use { inputStream ->
                decodeStream(inputStream, null, opts)
            }
        } catch (e: IOException) {
            Logger2.debug(TAG, "decodeFromAsset: not able to open assetFile : $assetPath")
            null
        }
    }

    fun decodeStream(
        inputStream: InputStream,
        outPadding: Rect?,
        opts: BitmapFactory.Options,
    ): Bitmap? {
        return try {
            // The whole stream is buffered, so peak memory is the encoded size plus the decoded
            // bitmap.
            val buffer = inputStream.readBytes()
            decodeByteArray(buffer, 0, buffer.size, opts)
        } catch (e: IOException) {
            Logger2.error(TAG, "decodeStream: not able to decode resource. trying normal BitmapFactory", e)
            BitmapFactory.decodeStream(inputStream, outPadding, opts)
        }
    }

    @Throws(IOException::class)
    fun readAssetOptions(context: Context, assetPath: String): BitmapFactory.Options {
        val inputStream = context.assets.open(assetPath)
        val options = BitmapFactory.Options().apply {
            inJustDecodeBounds = true
        }
        // With inJustDecodeBounds set, no bitmap is returned; only outWidth, outHeight and
        // outMimeType on options are filled.
        inputStream.use { BitmapFactory.decodeStream(it, null, options) }
        // A sample size of 1 keeps full resolution on a later decode, so a 4000x3000 image decodes
        // to 4000x3000.
        options.inSampleSize = 1
        return options
    }

    fun readFileOptions(filePath: String): BitmapFactory.Options {
        val options = BitmapFactory.Options().apply {
            inJustDecodeBounds = true
        }
        // Same bounds-only pass as for assets, but reading straight from the file path.
        BitmapFactory.decodeFile(filePath, options)
        options.inSampleSize = 1
        return options
    }

    fun readByteArrayOptions(bytes: ByteArray): BitmapFactory.Options {
        val options = BitmapFactory.Options().apply {
            inJustDecodeBounds = true
        }
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
        options.inSampleSize = 1
        return options
    }
}
