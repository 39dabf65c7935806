/*
 * Runs the image pipeline on real pixels under native graphics. A JPEG is decoded, rotated and
 * drawn through a filter, then cropped and watermarked. Two decoders must also handle a stream
 * that arrives in two pieces.
 */
package app.bitmap

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.util.Size
import app.bitmap.BitmapDecoder
import app.glide.GlideBitmapDecoder
import com.dorvira.picnic.camera.filter.FilterManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.ByteArrayOutputStream
import java.io.SequenceInputStream

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImageConverterTest {

    @Test
    fun filteredCaptureIsTurnedCroppedAndWatermarked() {
        FilterManager.initialize(RuntimeEnvironment.getApplication(), 1f)
        // A blank 40x30 bitmap; this test checks only sizes and the mark.
        val jpeg = ByteArrayOutputStream().also {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
        }.toByteArray()
        // The camera's sensor angle turns the render size; the peach filter draws it offscreen.
        val filtered = ImageConverter.convertJpeg(
            ImageConverter.JpegInput.newBuilder().setJpegBuffer(jpeg).setRotation(90)
                .setOptions(FilterManager.peach.getImageFilter()).setRecycleInput(true).build()
        )
        // Rotation 90 swaps width and height, so 40x30 becomes 30x40.
        assertEquals(Size(30, 40), Size(filtered.width, filtered.height))
        // Scaling 30x40 to 30x30 gives the requested size, and the assert below shows the input is
        // recycled.
        val cropped = ImageConverter.scaleBitmap(filtered, Size(30, 30), true)
        assertEquals(Size(30, 30), Size(cropped.width, cropped.height))
        // Because scaleBitmap recycles its input, filtered must not be used after that call.
        assertEquals(true, filtered.isRecycled)

        val mark = Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        val marked = ImageConverter.overlay(cropped, mark)
        // Right margin a quarter of the mark's width, bottom margin half its height: 30-10, 30-6.
        assertEquals(Color.RED, marked.getPixel(20, 24))
        // The pixel just outside the mark's top-left corner reads 0. The 8x4 mark therefore spans
        // x 20-27 and y 24-27, leaving 2 px to the right and below.
        assertEquals(0, marked.getPixel(19, 23))
    }

    @Test
    fun decodersReadAStreamThatArrivesInTwoPieces() {
        val png = ByteArrayOutputStream().also {
            // A solid blue fill, so a decoded pixel can be checked exactly in lossless PNG.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        // Each piece reports and reads only its own bytes, as a file or network stream may.
        fun pieces() = SequenceInputStream(png.inputStream(0, png.size / 2), png.inputStream(png.size / 2, png.size - png.size / 2))
        // (20, 29) is in the last row, so it decodes as blue only if the second half of the stream
        // was read.
        assertEquals(Color.BLUE, BitmapDecoder.decodeStream(pieces(), null, BitmapFactory.Options())?.getPixel(20, 29))
        // Glide's decoder gets the same two-piece stream, with 40x30 as the target size.
        val glided = GlideBitmapDecoder(RuntimeEnvironment.getApplication()).decode(pieces(), 40, 30)
        assertEquals(Color.BLUE, glided.get()?.getPixel(20, 29))
    }
}
