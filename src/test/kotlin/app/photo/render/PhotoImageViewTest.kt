/*
 * Opens PhotoImageView on files in a temporary folder and records its listener callbacks in order.
 * It checks the size reported for an EXIF-rotated photo and the error reported for a missing file.
 * Native graphics mode makes the JPEGs really encode and decode. open() waits until the first
 * callback arrives or ten seconds pass.
 */
package app.photo.render

import android.graphics.Bitmap
import android.os.Looper
import android.util.Size
import androidx.exifinterface.media.ExifInterface
import app.photo.loader.ViewMode
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoImageViewTest {

    @get:Rule
    val folder = TemporaryFolder()

    /**
     * Sizes and the strings "error" and "ready", in arrival order.
     */
    private val events = mutableListOf<Any>()
    private val listener = object : PhotoStateListener {
        override fun onError(msg: String) { events.add("error") }
        override fun onSizeChanged(size: Size) { events.add(size) }
        override fun onViewReady() { events.add("ready") }
    }

    private fun open(path: String) {
        // The container is 1080x1920.
        PhotoImageView(RuntimeEnvironment.getApplication(), ViewMode.PHOTO, path, Size(1080, 1920), 0, listener)
        // The loader decodes on its own thread and reports on the main thread.
        val end = System.currentTimeMillis() + 10_000
        // The wait ends at the first event, so only callbacks up to that point are checked.
        while (events.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun previewFitsTheUprightPhotoInItsContainer() {
        val file = File(folder.root, "photo.jpg")
        file.outputStream().use { Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // EXIF orientation 6 marks the stored image as needing a 90 degree clockwise turn to stand
        // upright.
        ExifInterface(file.path).apply { setAttribute(ExifInterface.TAG_ORIENTATION, "6"); saveAttributes() }
        // 400x300 turns to 300x400. Fitting 300 to the 1080 width scales by 3.6, giving a height
        // of 400 × 3.6 = 1440.
        open(file.path)
        // Turned upright (300x400), then fitted to the container's width.
        assertEquals(listOf<Any>(Size(1080, 1440)), events)
    }

    @Test
    fun unreadablePhotoReportsAnError() {
        open(File(folder.root, "gone.jpg").path)
        // A file that does not exist yields only "error", with no size and no "ready".
        assertEquals(listOf<Any>("error"), events)
    }
}
