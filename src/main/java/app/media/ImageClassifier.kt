package app.media

import android.content.Context
import android.graphics.Bitmap
import android.media.ExifInterface
import app.model.SkyModelLoader
import java.io.FileInputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.MappedByteBuffer
import java.nio.channels.FileChannel
import java.util.concurrent.Executor
import org.tensorflow.lite.Interpreter
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Scores bitmaps with a TensorFlow Lite model; inference runs on the given executor.
 */
internal class ImageClassifier(
    context: Context,
    liteModelPath: String,
    skyTFThreadExecutor: Executor
) : SkyModelLoader {

    private val executor = skyTFThreadExecutor
    private val interpreter = Interpreter(loadModelFile(context, liteModelPath))

    /**
     * Holds one 224x224 RGB image as 4-byte floats: 1*224*224*3*4 = 602,112 bytes. It is direct
     * and in native byte order so the interpreter can read it in place.
     */
    private val inputBuffer =
        ByteBuffer.allocateDirect(1 * 224 * 224 * 3 * 4)
            .apply { order(ByteOrder.nativeOrder()) }
    /**
     * One batch row with two scores. Only index 0 is returned.
     */
    private val output = Array(1) { FloatArray(2) }

    private val imageProcessor = BitmapLoader(224, 224, imageNetMean, imageNetStd, context)

    companion object {
        private val imageNetMean = floatArrayOf(0.486f, 0.456f, 0.406f)
        private val imageNetStd = floatArrayOf(0.229f, 0.224f, 0.225f)
    }

    private fun loadModelFile(context: Context, modelPath: String): MappedByteBuffer {
        val assetFileDescriptor = context.assets.openFd(modelPath)
        val inputStream = FileInputStream(assetFileDescriptor.getFileDescriptor())
        val fileChannel = inputStream.getChannel()
        val startOffset = assetFileDescriptor.getStartOffset()
        val declaredLength = assetFileDescriptor.getDeclaredLength()
        // Maps the asset region read-only instead of copying it; the mapping outlives the closed
        // descriptor. openFd only works for assets stored uncompressed.
        return assetFileDescriptor.use { fileChannel.map(FileChannel.MapMode.READ_ONLY, startOffset, declaredLength) }
    }

    private fun inferScore(bitmap: Bitmap): Float {
        // The input and output buffers are reused, so each call must start writing at position 0.
        inputBuffer.rewind()
        imageProcessor.writeNormalizedPixels(inputBuffer, bitmap)
        interpreter.run(inputBuffer, output)
        return output[0][0]
    }

    override fun classify(bitmap: Bitmap, orientation: Int): Float {
        var bitmap = bitmap
        // Scales only when the bitmap is not already at the model's 224x224 input size.
        if (bitmap.width != 224 || bitmap.height != 224) {
            bitmap = imageProcessor.scaleBitmap(bitmap)
        }
        if (orientation != ExifInterface.ORIENTATION_NORMAL) {
            bitmap = imageProcessor.rotateByExif(bitmap, orientation)
        }

        // Runs the inference on the executor and blocks until the score is available
        return Single.fromCallable { inferScore(bitmap) }.subscribeOn(Schedulers.from(executor)).blockingGet().toFloat()
    }

    override fun classifyFile(imagePath: String, orientation: Int): Float {
        val bitmap = imageProcessor.decodeScaled(imagePath)
        return classify(bitmap, orientation)
    }
}

/** The name the modules build the sky model loader by. */
internal typealias SkyModelLoaderImpl = ImageClassifier
