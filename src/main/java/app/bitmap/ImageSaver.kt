/*
 * Turns captured JPEG buffers or stored photo files into filtered, optionally rotated and
 * watermarked JPEG files, running each save on a two-thread pool owned by a lazily created
 * singleton. A public save call builds a SaveRequest, enqueue adds it to pendingTasks, and
 * drainQueue at once wraps each queued request in a Runnable and hands it to the executor. Each
 * Runnable chooses the decode-and-filter path by the request's Source, then rotates, watermarks,
 * encodes, writes through MediaManager, writes EXIF data and checks the media store. It reports
 * every stage to the request's SaveListener. The shared watermark bitmaps are read and replaced
 * only inside the synchronized applyWatermark.
 */
package app.bitmap

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.media.ExifInterface
import android.media.Image
import android.os.Build
import android.util.Size
import android.util.SparseArray
import app.filter.pipeline.FilterPipeline
import app.util.AssetUtils
import app.util.ImageFileUtils
import app.util.Logger2
import com.dorvira.camera_common.media.service.MediaManager
import com.dorvira.picnic.App
import com.dorvira.picnic.camera.filter.FilterManager
import java.io.File
import java.io.IOException
import java.util.ArrayDeque
import java.util.Queue
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

@SuppressLint("NewApi")
class ImageSaver private constructor(numWorker: Int) {

    /**
     * Holds requests only between enqueue and the drainQueue call that follows it, because
     * drainQueue empties the queue on the caller's thread.
     */
    private val pendingTasks: Queue<SaveTask> = ArrayDeque<SaveTask>()

    private val sparseTasks = SparseArray<Any>()

    private val executor: ExecutorService

    /**
     * Loaded from assets on the first watermarked save and kept for later saves, so the asset is
     * decoded only once per instance.
     */
    private var watermark: Bitmap? = null

    /**
     * The watermark resized for the bitmap being saved; it lives for one applyWatermark call and
     * is reset to null afterwards.
     */
    private var scaledWatermark: Bitmap? = null

    /**
     * Creates the saver with an executor service of the given size.
     *
     * @param numWorker Number of threads of the executor service. If the number
     * of threads is greater than 1, filtering and saving will be executed in parallel.
     */
    init {
        // With two or more threads, saves run at the same time and can finish in a different order
        // from the one they were queued in.
        executor = Executors.newFixedThreadPool(numWorker)
    }

    /**
     * This function will execute saving queue.
     */
    private fun drainQueue() {
        // Each polled task that createRunnable cannot turn into a Runnable is dropped from the
        // queue without being run.
        while (!pendingTasks.isEmpty()) {
            val task = pendingTasks.poll()
            val runnable = createRunnable(task)
            runnable?.let {
                executor.execute(it)
            }
        }
    }

    enum class Source {
        CAMERA, PHOTO, CAMERA_YUV, CAMERA_JPEG
    }

    protected abstract class SaveTask

    /**
     * Carries everything one save needs; which fields matter depends on source, and fields a
     * constructor does not set keep their defaults (image null, format 0, rotation 0, no sizes).
     */
    private class SaveRequest : SaveTask {

        /**
         * Used for files already on disk: path is the file to decode, and dest is where the result
         * is written.
         */
        constructor(path: String, dest: File, requester: Source,
                    listener: SaveListener) {
            jpegData = ByteArray(0)
            this.path = path
            this.dest = dest
            this.source = requester
            this.listener = listener
        }

        /**
         * Used for camera JPEG captures: tilt becomes rotation, which is applied after filtering,
         * while filterRotation is passed into the conversion itself.
         */
        constructor(jpgBuffer: ByteArray,
                    sourceSize: Size?,
                    targetSize: Size?,
                    tilt: Int, filterRotation: Int,
                    flipHorizontal: Boolean,
                    dest: File,
                    listener: SaveListener) {

            jpegData = ByteArray(0)
            this.source = Source.CAMERA_JPEG
            this.jpegData = jpgBuffer
            this.sourceSize = sourceSize
            this.targetSize = targetSize
            this.rotation = tilt
            this.filterRotation = filterRotation
            this.flipHorizontal = flipHorizontal
            this.dest = dest
            this.listener = listener
        }

        fun release() {}

        var image: Image? = null

        var format = 0

        var jpegData: ByteArray = ByteArray(0)

        var path = ""

        lateinit var dest: File

        var source = Source.CAMERA_JPEG

        lateinit var listener: SaveListener

        var sourceSize: Size? = null

        var targetSize: Size? = null

        var rotation = 0

        var filterRotation = 0

        var flipHorizontal = false
    }

    /**
     * Callbacks come from a worker thread in the order onStart, onFiltered, onProcessing, then
     * either onSaved or onError.
     */
    interface SaveListener {
        fun onStart(path: String)
        fun onFiltered(path: String)
        fun onProcessing(path: String)
        fun onSaved(path: String, imageId: Long)
        fun onError(path: String, errorMessage: String?)
    }

    /**
     * Filters the camera image and crops the result to the target size, if one is set.
     *
     * @return the filtered bitmap.
     */
    private fun getFilteredBitmapFromCamera(request: SaveRequest,
                                            path: String): Bitmap {

        // onFiltered fires after the filter pipeline is prepared and before the conversion starts,
        // not after filtering ends.
        Logger2.verbose(TAG, "getFilteredBitmapFromCamera: START! ")

        val filter = createFilterSettings(request)
        request.listener.onFiltered(path)
        val sw = request.image?.width
        val sh = request.image?.height
        val tw = request.targetSize?.width
        val th = request.targetSize?.height

        Logger2.verbose(TAG,
                "getFilteredBitmapFromCamera: SIZE INFO - source $sw" +
                        "x$sh" +
                        "\t target - $tw" +
                        "x$th")
        val bitmap = ImageConverter.convertImage(
                ImageConverter.ImageInput.newBuilder()
                        .setImage(request.image)
                        .setFormat(request.format)
                        .setRotation(request.filterRotation)
                        .setFlipHorizontal(request.flipHorizontal)
                        .setOptions(filter)
                        .setRecycleInput(true)
                        .build()
        )

        if (request.format == ImageFormat.YUV_420_888) {
            Logger2.verbose(TAG, "getFilteredBitmapFromCamera: YUV FILTERING END! ")
        } else if (request.format == ImageFormat.JPEG) {
            Logger2.verbose(TAG, "getFilteredBitmapFromCamera: JPEG FILTERING END! ")
        }

        Logger2.verbose(TAG, "getFilteredBitmapFromCamera: SIZE INFO - bitmap before crop "
                + bitmap.width
                + "x"
                + bitmap.height)

        // Scales whenever a target size is set, even if the bitmap already has that size; the JPEG
        // and YUV paths first compare the sizes.
        val scaled: Bitmap = if (request.targetSize != null) {
            val size = Size(
                    request.targetSize!!.width,
                    request.targetSize!!.height)
            ImageConverter.scaleBitmap(bitmap, size,
                    true)
        } else {
            bitmap
        }
        Logger2.verbose(TAG,
                "getFilteredBitmapFromCamera: SIZE INFO - bitmap after crop " + scaled.width + "x" + scaled.height)
        return scaled
    }

    /**
     * Decodes the JPEG buffer through the filter pipeline with filterRotation and flipping
     * applied, then scales only when the result differs from targetSize. For example, a 4000x3000
     * result with a 4000x3000 target is returned unchanged.
     */
    private fun getFilteredBitmapFromCameraJpeg(request: SaveRequest,
                                                path: String): Bitmap {
        Logger2.verbose(TAG, "getFilteredBitmapFromCameraJpeg: filtering start. ")
        val filter = createFilterSettings(request)
        request.listener.onFiltered(path)
        val bitmap: Bitmap
        val input =
                ImageConverter.JpegInput.newBuilder()
                        .setJpegBuffer(request.jpegData)
                        .setSize(request.sourceSize)
                        .setRotation(request.filterRotation)
                        .setFlipHorizontal(request.flipHorizontal)
                        .setOptions(filter)
                        .setRecycleInput(true)
                        .build()
        bitmap = ImageConverter.convertJpeg(input)
        Logger2.verbose(TAG, "getFilteredBitmapFromCameraJpeg: Filtering end. ")

        if (request.targetSize != null) {
            val sw = bitmap.width
            val sh = bitmap.height
            val tw = request.targetSize!!.width
            val th = request.targetSize!!.height
            // A mismatch in either dimension is enough to scale; for example, 4000x3000 against
            // 4000x2250 is scaled to 4000x2250.
            return if (sw != tw || sh != th) {
                Logger2.verbose(TAG, "getFilteredBitmapFromCameraJpeg: Crop needed. ")
                val b = ImageConverter.scaleBitmap(bitmap,
                        Size(tw, th), true)
                Logger2.verbose(TAG, "getFilteredBitmapFromCameraJpeg: Crop end. ")
                b
            } else {
                bitmap
            }
        }
        return bitmap
    }

    /**
     * Filters the YUV camera image and crops the result to the target size, if it differs.
     *
     * @return the filtered bitmap.
     */
    private fun getFilteredBitmapFromCameraYUV(request: SaveRequest,
                                               path: String): Bitmap {

        Logger2.verbose(TAG, "getFilteredBitmapFromCameraYUV: filtering start. ")
        val filter = createFilterSettings(request)
        request.listener.onFiltered(path)
        val bitmap =
                ImageConverter.convertSizedImage(
                        ImageConverter.SizedImageInput.newBuilder()
                                .setImage(request.image)
                                .setSize(request.sourceSize)
                                .setRotation(request.filterRotation)
                                .setFlipHorizontal(request.flipHorizontal)
                                .setOptions(filter)
                                .setRecycleInput(true)
                                .build()
                )
        Logger2.verbose(TAG, "getFilteredBitmapFromCameraYUV: Filtering end. ")
        // Same size check as the JPEG path, applied to the bitmap built from the sized YUV image.
        if (request.targetSize != null) {
            val sw = bitmap.width
            val sh = bitmap.height
            val tw = request.targetSize!!.width
            val th = request.targetSize!!.height
            return if (sw != tw || sh != th) {
                Logger2.verbose(TAG, "getFilteredBitmapFromCameraYUV: Crop needed. ")
                val b = ImageConverter.scaleBitmap(bitmap,
                        Size(tw, th), true)
                Logger2.verbose(TAG, "getFilteredBitmapFromCameraYUV: Crop end. ")
                b
            } else {
                bitmap
            }
        }
        return bitmap
    }

    /**
     * Decodes the photo at the given path and filters it.
     *
     * @return the filtered bitmap.
     */
    private fun getResultBitmapForPhoto(request: SaveRequest,
                                        path: String): Bitmap {

        Logger2.verbose(TAG, "getResultBitmapForPhoto: START! ")
        val timer1 = System.currentTimeMillis()
        // The timer measures only this decode step; the source file is read from request.path,
        // while callbacks receive that same source path.
        val bitmap = BitmapLoader.decodeSampledBitmapFromPath(path)

        Logger2.verbose(TAG, "getResultBitmapForPhoto: Bitmap Decoder CONSUMED __________________ "
                + (System.currentTimeMillis() - timer1) / (1000f) + "s")

        if (bitmap != null)
            Logger2.verbose(TAG, "getResultBitmapForPhoto: Extract End!\t" + bitmap.width + "x" + bitmap.height)

        val filter = createFilterSettings(request)
        request.listener.onFiltered(path)
        // No rotation, flip or resize is requested here; photo saves keep rotation 0, so the later
        // rotate step is skipped as well.
        return ImageConverter.convertBitmap(
                ImageConverter.BitmapInput.newBuilder()
                        .setBitmap(bitmap)
                        .setOptions(filter)
                        .setRecycleInput(true)
                        .build()
        )
    }

    /**
     * Returns a string because ExifInterface attributes are set as strings; only exactly 90, 180
     * and 270 map to rotations, and every other value, including 360 and negatives, gives
     * ORIENTATION_NORMAL.
     */
    private fun toExifOrientation (degrees: Int): String
    {
        val orientation: Int

        when (degrees) {
            90 -> {
                orientation = ExifInterface.ORIENTATION_ROTATE_90
            }
            180 -> {
                orientation = ExifInterface.ORIENTATION_ROTATE_180
            }
            270 -> {
                orientation = ExifInterface.ORIENTATION_ROTATE_270
            }
            else -> {
                orientation = ExifInterface.ORIENTATION_NORMAL
            }
        }

        return Integer.toString(orientation)
    }

    /**
     * Builds the whole save pipeline for one request; the order matters because the JPEG must
     * exist at dest before EXIF can be written to it and before the media store can be checked.
     */
    private fun getSaveRunnable(request: SaveRequest): Runnable {

        return Runnable{
            val timer0 = System.currentTimeMillis()
            // The destination path names the save in every callback, including onError.
            var path: String = request.dest.getPath()
            try {
                val listener = request.listener
                listener.onStart(path)
                Logger2.verbose(TAG, "getSaveRunnable: start! $path")

                var bitmap: Bitmap? = null
                // The when covers all four Source values, so bitmap is always assigned; each
                // branch also calls onFiltered itself.
                when (request.source) {
                    Source.CAMERA -> bitmap = getFilteredBitmapFromCamera(request, path)
                    Source.PHOTO -> bitmap = getResultBitmapForPhoto(request, request.path)// load from path
                    Source.CAMERA_YUV -> bitmap = getFilteredBitmapFromCameraYUV(request, path)
                    Source.CAMERA_JPEG -> bitmap = getFilteredBitmapFromCameraJpeg(request, path)
                }

                Logger2.verbose(TAG, "getSaveRunnable: Filtering End! $path")

                val timer1 = System.currentTimeMillis()
                // Rotation here is the tilt given to saveJpeg, applied after filtering and
                // separate from filterRotation.
                if (request.rotation != 0) {
                    bitmap = rotateBitmap(bitmap, request.rotation)
                }
                Logger2.verbose(TAG,
                        "getSaveRunnable: tilt CONSUMED __________________ "
                                + (System.currentTimeMillis() - timer1) / 1000f
                                + "s")

                // The config flag is read for every save, so changing it affects saves that have
                // not reached this step yet.
                if (App.config.waterMarkSave) {
                    bitmap = applyWatermark(bitmap)
                }
                Logger2.verbose(TAG, "getSaveRunnable: watermark end\t"
                        + bitmap.width
                        + "x" +
                        bitmap.height)

                request.listener.onProcessing(path)

                val timer2 = System.currentTimeMillis()

                // Encodes the final bitmap; the resulting bytes are then written to the same path
                // by MediaManager.
                val resultBuffer = ImageConverter.toJpegBuffer(bitmap, request.dest, 98, true)

                MediaManager.getInstance().writeImage(path, resultBuffer)

                Logger2.verbose(TAG, "getSaveRunnable: output totally CONSUMED __________________ "
                        + (System.currentTimeMillis() - timer2) / (1000f) + "s")

                // Passes 0, so the orientation tag is always written as normal because the pixels
                // are already turned; GPS tags are added when a fix is available.
                applyExifInfo(path, 0)

                Logger2.verbose(TAG, "getSaveRunnable: GPS, Orientation End")

                // A file that is not found in the store is treated as a failed save, and the throw
                // sends it to the catch block, which deletes it.
                val isScanned = registerImage(request.dest)

                if (!isScanned) {
                    throw IllegalStateException("Registering Image Failed")
                }

                request.listener.onSaved(path, 0L)

                request.release()
                val timer3 = System.currentTimeMillis()
                val summary = timer3 - timer0

                Logger2.verbose(TAG, "getSaveRunnable: Save '${request.dest}' is finished(CONSUMED) in ${summary / (1000f)}s")
                Logger2.verbose(TAG, "getSaveRunnable: Thread was " + Thread.currentThread().name)

            } catch (ex: Throwable) {
                // Every Throwable is caught, including errors, so a failing save never ends the
                // worker thread; requesting a collection after OutOfMemoryError is only a hint to
                // the VM.
                if (ex is OutOfMemoryError) {
                    System.gc()
                }
                ex.printStackTrace()
                // Removes any partly written or unregistered output so that a failed save leaves
                // no file behind.
                if (request.dest.exists()) {
                    request.dest.delete()
                }

                request.listener.onError(path, ex.message)
            }
        }
    }

    /**
     * Besides angles, -1 mirrors left to right with scale(-1, 1) and -2 flips top to bottom with
     * scale(1, -1); any other value rotates about the origin, and createBitmap shifts the result
     * back into view.
     */
    private fun rotateBitmap(bitmap: Bitmap, degrees: Int): Bitmap {
        if (degrees == 0) {
            return bitmap
        }
        val m = Matrix()
        when (degrees) {
            -1 -> m.setScale(-1f, 1f)
            -2 -> m.setScale(1f, -1f)
            else -> m.postRotate(degrees.toFloat())
        }
        val rotated =
                Bitmap.createBitmap(bitmap, 0, 0, bitmap.width,
                        bitmap.height, m, false)
        // createBitmap gives an immutable bitmap; the watermark draws on the result, so it is copied
        // as a mutable one in the source's config.
        return rotated.copy(bitmap.config ?: Bitmap.Config.ARGB_8888, true)
    }

    /**
     * @param width  Bitmap Width
     * @param height Bitmap Height
     */
    private fun prepareWatermark(width: Int, height: Int) {
        // The first call loads the asset; later calls reuse it, so only the scaled copy depends on
        // the current bitmap.
        if (watermark == null) {
            watermark = AssetUtils.loadBitmapFromAssets(App.getAppContext(), "watermark.png")
        }
        // The watermark takes one sixth of the image width and keeps its aspect ratio; for
        // example, a 1200-wide image with a 400x100 watermark gives 200x50. height is accepted but
        // not used.
        val resizeWidth = (width / 6f).toInt()
        val scaleFactor = watermark!!.height / watermark!!.width.toFloat()
        val resizeHeight = (scaleFactor * resizeWidth).toInt()
        scaledWatermark =
                if (watermark!!.width != resizeWidth) {
                    Bitmap.createScaledBitmap(watermark!!, resizeWidth, resizeHeight, true)
                } else {
                    watermark
                }
    }

    /**
     * Only SaveRequest tasks produce a Runnable; any other SaveTask yields null and is skipped by
     * drainQueue.
     */
    protected fun createRunnable(task: SaveTask?): Runnable? {

        if (task is SaveRequest) {
            return getSaveRunnable(task)
        }
        return null
    }

    /**
     * Runs on the caller's thread but returns at once, since the actual work is submitted to the
     * executor.
     */
    protected fun enqueue(task: SaveTask) {
        pendingTasks.offer(task)
        drainQueue()
    }

    /**
     * Completion and failure are reported only through listener; the method returns before any
     * work is done.
     */
    fun saveJpeg(jpegBuffer: ByteArray, sourceSize: Size?, targetSize: Size?, tilt: Int,
                 filterRotation: Int, flipHorizontal: Boolean, destination: File,
                 listener: SaveListener) {
        val request = SaveRequest(jpegBuffer, sourceSize, targetSize, tilt, filterRotation,
                flipHorizontal, destination, listener)
        enqueue(request)
    }

    /**
     * The photo at imagePath is decoded, filtered and written to target; no rotation or resizing
     * is applied.
     */
    fun savePhoto(imagePath: String, target: File, listener: SaveListener) {
        val request = SaveRequest(imagePath, target, Source.PHOTO, listener)
        enqueue(request)
    }

    /**
     * Synchronized because the two worker threads share watermark and scaledWatermark, and
     * prepareWatermark both reads and replaces them.
     */
    @Synchronized
    protected fun applyWatermark (source: Bitmap): Bitmap {
        prepareWatermark(source.width, source.height)
        val bitmap = ImageConverter.overlay(source, scaledWatermark!!)
        // The resized copy is recycled once it has been drawn, but the cached original is kept for
        // the next save.
        if (scaledWatermark != watermark) scaledWatermark?.recycle()

        scaledWatermark = null

        return bitmap
    }

    /**
     * Throws ClassCastException for any task that is not a SaveRequest; a new pipeline is looked
     * up and initialised on each call.
     */
    protected fun createFilterSettings(task: SaveTask): FilterPipeline? {

        val  saveRequest = task as SaveRequest

        // The camera sources use the peach pipeline, while stored photos use the original
        // pipeline.
        val filter: FilterPipeline? = when (saveRequest.source) {
            Source.CAMERA,
            Source.CAMERA_YUV,
            Source.CAMERA_JPEG -> FilterManager.peach.getImageFilter()
            Source.PHOTO -> FilterManager.original.getImageFilter()
        }

        // A null pipeline is passed on unchanged to the converters as their options.
        if (filter != null) {
            filter.initProcessors()
        }

        return filter
    }

    /**
     * Values above 360 are reduced once; for example, 450 becomes 90 and is written as
     * ORIENTATION_ROTATE_90. Only IOException is caught here, so other failures reach the save
     * runnable and turn the save into an error.
     */
    protected fun applyExifInfo(filePath: String, degrees: Int) {
        val resolver = App.getAppContext().getContentResolver()
        val rotate = if (degrees > 360) degrees - 360 else degrees
        val gps = App.getGpsInfo()
        try {
            val uri = ImageFileUtils.getMediaUriFromPath(App.getAppContext(), filePath)
            val exif: ExifInterface
            // From API 29 the file is opened through its media Uri in read-write mode, because
            // saveAttributes rewrites the file; older versions use the plain file path.
            if (Build.VERSION.SDK_INT >= 29) {
                val fd = resolver.openFileDescriptor(uri, "rw")
                val fileDescriptor = fd?.fileDescriptor ?: throw NullPointerException("Can not open file descriptor: $uri")
                exif = ExifInterface(fileDescriptor)
            } else {
                exif = ExifInterface(filePath)
            }
            // set GPS values to image
            if (gps != null && gps.isGpsInfoAvailable()) {
                // GPS tags are written only when location info exists and reports itself
                // available; otherwise the saved file carries no location.
                Logger2.verbose(TAG, "applyGpsExifInfo: latitude_" + gps.getLatitude() + " / longitude_" + gps.getLongitude())
                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, gps.getLatitudeDms())
                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, gps.getLatitudeRef())
                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, gps.getLongitudeDms())
                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, gps.getLongitudeRef())
            }
            // The orientation tag is written on every call, even when no GPS tags were set.
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, toExifOrientation(rotate));
            exif.saveAttributes()
        } catch (e: IOException) {
            e.printStackTrace()
            Logger2.error(TAG, "applyGpsExifInfo: ", e)
        }
    }

    /**
     * Looks only at whether MediaManager already knows the path; it does not trigger a scan
     * itself.
     */
    protected fun registerImage (file: File): Boolean
    {
        return MediaManager.getInstance().existsInStore(file.path)
    }

    companion object {
        private val TAG = ImageSaver::class.java.simpleName


        // File converting format list
        private val supportedFormats = arrayOf(ImageFormat.YUV_420_888, ImageFormat.JPEG)
        // Singleton Pattern.
        private val instanceLazy: Lazy<ImageSaver> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { createInstance() }

        /**
         * Two workers let two saves be filtered and encoded in parallel.
         */
        private fun createInstance(): ImageSaver {
            return ImageSaver(2)
        }

        /**
         * Reading the lazy value creates the instance if it does not exist yet; after shutdown,
         * the executor rejects any further enqueue.
         */
        fun shutdown() {
            instanceLazy.value.executor.shutdown()
        }

        /**
         * The lazy value is initialised under a lock, so concurrent first calls still share one
         * instance and one thread pool.
         */
        fun getInstance(): ImageSaver {
            return instanceLazy.value
        }
    }
}
