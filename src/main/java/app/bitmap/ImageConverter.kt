/*
 * Turns camera Images, JPEG bytes and Bitmaps into filtered Bitmaps by sending them through an
 * ImageRenderer, and adds helpers for JPEG compression, center-cropping and overlaying. Each
 * convert method takes an input object made by its builder, works out the source size and hands
 * off to renderBitmap. renderBitmap sizes the renderer for the rotation, sets the transform, draws
 * the source, reads back the result and releases the renderer. Whether the source is recycled or
 * closed follows recycleInput, but Bitmaps decoded from JPEG inside this object are recycled
 * afterwards either way.
 */
package app.bitmap

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ImageFormat
import android.media.Image
import android.util.Size
import app.filter.base.BaseFilter
import app.util.BitmapUtils
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import kotlin.math.abs

object ImageConverter {

  /**
   * When size is set, it replaces the decoded bitmap's own dimensions as the render size.
   */
  class JpegInput(
    val jpegBuffer: ByteArray,
    val options: BaseFilter?,
    val size: Size?,
    val rotation: Int,
    val flipHorizontal: Boolean,
    val flipVertical: Boolean,
    val recycleInput: Boolean
  ) {
    companion object {
      fun newBuilder() = JpegInputBuilder()
    }
  }

  class ImageInput(
    val image: Image?,
    val options: BaseFilter?,
    val rotation: Int,
    val format: Int,
    val flipHorizontal: Boolean,
    val flipVertical: Boolean,
    val recycleInput: Boolean
  ) {
    companion object {
      fun newBuilder() = ImageInputBuilder()
    }
  }

  /**
   * Same as ImageInput, plus an optional size that convertSizedImage uses in place of the image's
   * width and height.
   */
  class SizedImageInput(
    val image: Image?,
    val options: BaseFilter?,
    val size: Size?,
    val rotation: Int,
    val format: Int,
    val flipHorizontal: Boolean,
    val flipVertical: Boolean,
    val recycleInput: Boolean
  ) {
    companion object {
      fun newBuilder() = SizedImageInputBuilder()
    }
  }

  class BitmapInput(val bitmap: Bitmap?, val options: BaseFilter?, val recycleInput: Boolean) {
    companion object {
      fun newBuilder() = BitmapInputBuilder()
    }
  }

  private val TAG = ImageConverter::class.java.simpleName

  /**
   * When both image and bitmap are given, image wins. A null options becomes a default BaseFilter.
   * finish() is asserted non-null. The Image is closed only when recycleInput is true, and the
   * same flag is handed to the renderer for a Bitmap source.
   */
  private fun renderBitmap(
    image: Image?,
    bitmap: Bitmap?,
    imageSize: Size,
    options: BaseFilter?,
    rotation: Int,
    flipHorizontal: Boolean,
    flipVertical: Boolean,
    recycleInput: Boolean
  ): Bitmap {
    val fixedOptions = options ?: BaseFilter()
    // For example, 270 gives 90 and -90 gives 90, so both swap; 180 gives 0 and keeps the size. A
    // 1920x1080 source at 90 renders at 1080x1920.
    val rotationAbs = abs(rotation) % 180
    // Swap width and height for a quarter turn
    val renderSize = if (rotationAbs == 90) {
      Size(imageSize.height, imageSize.width)
    } else {
      imageSize
    }
    val renderer = ImageRenderer(renderSize.width, renderSize.height, fixedOptions)
    renderer.setTransform(rotation, flipHorizontal, flipVertical)
    if (image != null) {
      renderer.renderImage(image)
    } else if (bitmap != null) {
      renderer.renderBitmap(bitmap, recycleInput)
    } else {
      // The renderer is released before throwing, so a call with neither source does not leave it
      // allocated.
      renderer.release()
      throw IllegalArgumentException("Source(Image or Bitmap) is null!")
    }
    val bmp = renderer.finish()!!
    if (recycleInput) {
      image?.close()
    }
    renderer.release()

    return bmp
  }

  /**
   * Compresses into an in-memory array at the given quality, which Bitmap.compress takes as 0–100,
   * and returns a ByteBuffer wrapping that array. It throws if compress reports failure.
   */
  fun toJpegBuffer(source: Bitmap, dst: File, quality: Int, recycle: Boolean): ByteBuffer {
    // Compress bitmap
    val jpegData = ByteArrayOutputStream().use { os ->
      if (!source.compress(Bitmap.CompressFormat.JPEG, quality, os)) {
        throw IllegalStateException("JPEG compression from $source failed.")
      }
      os.toByteArray()
    }

    // Recycle bitmap
    if (recycle) {
      // Recycling happens only after compress has read the pixels, so the JPEG bytes are already
      // complete.
      source.recycle()
    }

    return ByteBuffer.wrap(jpegData)
  }

  /**
   * バッファサイズに合わせて中央を切り抜く
   */
  fun scaleBitmap(source: Bitmap, targetSize: Size, recycle: Boolean): Bitmap {
    // An exact size match returns the same instance. For 1920x1080 into 1920x1080, source comes
    // back and is not recycled even with recycle true.
    val ret = if (targetSize.width == source.width && targetSize.height == source.height) {
      source
    } else {
      BitmapUtils.centerCrop(source, targetSize.width, targetSize.height)
    }

    // Recycle original bitmap
    if (ret != source) {
      if (recycle) {
        source.recycle()
      }
    }

    return ret!!
  }

  /**
   * Renders at the bitmap's own size with no rotation or flip, so only the filter changes the
   * pixels.
   */
  fun convertBitmap(input: BitmapInput): Bitmap {
    val bitmap = input.bitmap!!
    val rotation = 0
    val flipHorizontal = false
    val flipVertical = false

    val width = bitmap.width
    val height = bitmap.height
    val imageSize = Size(width, height)
    return renderBitmap(
      null, bitmap, imageSize, input.options, rotation, flipHorizontal, flipVertical, input.recycleInput
    )
  }

  fun convertImage(input: ImageInput): Bitmap {
    // Only YUV_420_888 and JPEG are accepted. A YUV Image goes to the renderer directly, while a
    // JPEG Image is first decoded to a Bitmap.
    return if (input.format == ImageFormat.YUV_420_888) {
      val image = input.image!!
      val width = image.width
      val height = image.height
      val imageSize = Size(width, height)
      renderBitmap(
        image, null, imageSize, input.options, input.rotation, input.flipHorizontal, input.flipVertical, input.recycleInput
      )
    } else if (input.format == ImageFormat.JPEG) {
      val bitmap = BitmapLoader.decodeJpegImage(input.image!!)!!
      val width = bitmap.width
      val height = bitmap.height
      val imageSize = Size(width, height)
      // renderBitmap hands recycleInput to the renderer, which can leave bitmap already recycled,
      // so the isRecycled check below avoids recycling it twice.
      val bmp = renderBitmap(
        null, bitmap, imageSize, input.options, input.rotation, input.flipHorizontal, input.flipVertical, input.recycleInput
      )
      // recycleInputがfalseでもJPEGのソースBitmapはリサイクルしたい
      if (!bitmap.isRecycled) {
        bitmap.recycle()
      }
      bmp
    } else {
      throw IllegalArgumentException("currently not support format : ${input.format}")
    }
  }

  fun convertJpeg(input: JpegInput): Bitmap {
    // A null decode result fails here through the !! before any rendering starts.
    val bitmap = BitmapLoader.decodeByteArray(input.jpegBuffer)!!

    // The renderer is built at this size. With size 640x480 and rotation 90, the output is 480x640
    // whatever the JPEG's own dimensions.
    val imageSize = input.size ?: Size(bitmap.width, bitmap.height)
    val bmp = renderBitmap(
      null, bitmap, imageSize, input.options, input.rotation, input.flipHorizontal, input.flipVertical, input.recycleInput
    )

    // recycleInputがfalseでもJPEGのソースBitmapはリサイクルしたい
    if (!bitmap.isRecycled) {
      bitmap.recycle()
    }

    return bmp
  }

  fun convertSizedImage(input: SizedImageInput): Bitmap {
    // With no size, the image's dimensions are used, so image must be non-null in that case.
    val imageSize = input.size ?: Size(input.image!!.width, input.image.height)
    return renderBitmap(
      input.image, null, imageSize, input.options, input.rotation, input.flipHorizontal, input.flipVertical, input.recycleInput
    )
  }

  /**
   * Draws over onto back in place and returns back itself. Android's Canvas requires back to be
   * mutable. For back 1000x800 and over 200x100, left is 1000-250=750 and top is 800-150=650. The
   * right margin is then 50 (a quarter of over's width), and the bottom margin is 50 (half its
   * height).
   */
  fun overlay(back: Bitmap, over: Bitmap): Bitmap {
    val left = (back.width - over.width * 1.25).toFloat()
    val top = (back.height - over.height * 1.5).toFloat()
    val canvas = Canvas(back)
    canvas.drawBitmap(over, left, top, null)

    return back
  }

  /**
   * Defaults are rotation 0, no flips and recycleInput false. A format left at 0 matches neither
   * YUV_420_888 nor JPEG, so convertImage rejects it.
   */
  class ImageInputBuilder {
    private var image: Image? = null
    private var options: BaseFilter? = null
    private var rotation: Int = 0
    private var format: Int = 0
    private var flipHorizontal: Boolean = false
    private var flipVertical: Boolean = false
    private var recycleInput: Boolean = false

    fun setRotation(rotation: Int) = apply { this.rotation = rotation }

    fun setOptions(options: BaseFilter?) = apply { this.options = options }

    fun setFormat(format: Int) = apply { this.format = format }

    fun setImage(image: Image?) = apply { this.image = image }

    fun setRecycleInput(recycleInput: Boolean) = apply { this.recycleInput = recycleInput }

    fun setFlipVertical(flipVertical: Boolean) = apply { this.flipVertical = flipVertical }

    fun setFlipHorizontal(flipHorizontal: Boolean) = apply { this.flipHorizontal = flipHorizontal }

    fun build() =
      ImageInput(image, options, rotation, format, flipHorizontal, flipVertical, recycleInput)
  }

  /**
   * ImageInput版
   */
  class SizedImageInputBuilder {
    private var image: Image? = null
    private var options: BaseFilter? = null
    private var size: Size? = null
    private var rotation: Int = 0
    private var format: Int = 0
    private var flipHorizontal: Boolean = false
    private var flipVertical: Boolean = false
    private var recycleInput: Boolean = false

    fun setRotation(rotation: Int) = apply { this.rotation = rotation }

    fun setOptions(options: BaseFilter?) = apply { this.options = options }

    fun setRecycleInput(recycleInput: Boolean) = apply { this.recycleInput = recycleInput }

    fun setSize(size: Size?) = apply { this.size = size }

    fun setFlipVertical(flipVertical: Boolean) = apply { this.flipVertical = flipVertical }

    fun setImage(image: Image?) = apply { this.image = image }

    fun setFlipHorizontal(flipHorizontal: Boolean) = apply { this.flipHorizontal = flipHorizontal }

    fun build() =
      SizedImageInput(image, options, size, rotation, format, flipHorizontal, flipVertical, recycleInput)
  }

  /**
   * Has no rotation or flip setters because convertBitmap fixes those to none.
   */
  class BitmapInputBuilder {
    private var bitmap: Bitmap? = null
    private var options: BaseFilter? = null
    private var recycleInput: Boolean = false

    fun setOptions(options: BaseFilter?) = apply { this.options = options }

    fun setBitmap(bitmap: Bitmap?) = apply { this.bitmap = bitmap }

    fun setRecycleInput(recycleInput: Boolean) = apply { this.recycleInput = recycleInput }

    fun build() = BitmapInput(bitmap, options, recycleInput)
  }

  class JpegInputBuilder {
    private var jpegBuffer: ByteArray = byteArrayOf()
    private var options: BaseFilter? = null
    /**
     * A size left null makes convertJpeg use the decoded bitmap's dimensions.
     */
    private var size: Size? = null
    private var rotation: Int = 0
    private var flipHorizontal: Boolean = false
    private var flipVertical: Boolean = false
    private var recycleInput: Boolean = false

    fun setJpegBuffer(buffer: ByteArray) = apply { this.jpegBuffer = buffer }

    fun setOptions(options: BaseFilter?) = apply { this.options = options }

    fun setRotation(rotation: Int) = apply { this.rotation = rotation }

    fun setRecycleInput(recycleInput: Boolean) = apply { this.recycleInput = recycleInput }

    fun setSize(size: Size?) = apply { this.size = size }

    fun setFlipVertical(flipVertical: Boolean) = apply { this.flipVertical = flipVertical }

    fun setFlipHorizontal(flipHorizontal: Boolean) = apply { this.flipHorizontal = flipHorizontal }

    fun build() = JpegInput(jpegBuffer, options, size, rotation, flipHorizontal, flipVertical, recycleInput)
  }
}
