/*
 * Tests saving photos to the media store end to end under native graphics. A file is filtered,
 * watermarked and given EXIF with GPS; a camera JPEG is cropped and turned with the watermark off;
 * an unreadable source fails without leaving a file; and a save is counted in analytics only once
 * it is written. Saves report through SaveListener, and save() records the callbacks while waiting
 * on the main looper for saved or error. The ExifInterface shadow lets EXIF be written through the
 * store's file descriptor.
 */
package app.bitmap

import android.Manifest
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.location.Location
import android.location.LocationManager
import android.media.ExifInterface
import android.os.Looper
import android.util.Size
import app.ui.FileEventBridge
import app.util.ImageFileUtils
import com.dorvira.camera_common.media.service.MediaManager
import com.dorvira.picnic.App
import com.dorvira.picnic.camera.filter.FilterManager
import mediastore.MediaStoreStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.io.FileDescriptor
import java.io.ByteArrayOutputStream
import java.io.File

/**
 * EXIF is written through the media store's file descriptor (API 29+). On the JVM, closing a stream
 * over a descriptor closes the descriptor too (Android's does not), so ExifInterface could not save
 * through it here: this shadow opens the descriptor's file by its path instead (Linux /proc).
 */
@Implements(ExifInterface::class)
class ExifByDescriptorPath {
    /**
     * Robolectric injects the ExifInterface being built, so the path constructor can run on that
     * same object.
     */
    @RealObject
    lateinit var real: ExifInterface

    /**
     * Replaces only the FileDescriptor constructor; the other constructors run as usual.
     */
    @Implementation
    fun __constructor__(fd: FileDescriptor) {
        // The JVM's FileDescriptor keeps the OS descriptor number in its private fd field.
        val number = FileDescriptor::class.java.getDeclaredField("fd").apply { isAccessible = true }.getInt(fd)
        // /proc/self/fd/N links to the open file, and its canonical path is that file's real path.
        val path = File("/proc/self/fd/$number").canonicalPath
        // Runs ExifInterface's own String constructor on the object, so a later save writes by
        // path.
        Shadow.invokeConstructor(ExifInterface::class.java, real, ClassParameter.from(String::class.java, path))
    }
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [ExifByDescriptorPath::class])
class ImageSaverTest {

    private val app = RuntimeEnvironment.getApplication()

    /** Records the listener's calls, in order. */
    private class Events : ImageSaver.SaveListener {
        val calls = mutableListOf<String>()
        override fun onStart(path: String) { calls += "start" }
        override fun onFiltered(path: String) { calls += "filtered" }
        override fun onProcessing(path: String) { calls += "processing" }
        override fun onSaved(path: String, imageId: Long) { calls += "saved" }
        override fun onError(path: String, errorMessage: String?) { calls += "error" }
        // A save is over once either final callback has come, and save() waits on this.
        val done get() = "saved" in calls || "error" in calls
    }

    @Before
    fun setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        MediaStoreStandIn.register()
        FilterManager.initialize(app, 1f)
    }

    /**
     * Starts a save with a fresh recorder and fails the test unless a final callback arrives.
     */
    private fun save(start: (Events) -> Unit): Events =
        Events().also { start(it); assertTrue(MediaStoreStandIn.awaitMain { it.done }) }

    /**
     * JPEG shifts colours slightly, so white is judged by thresholds rather than an exact value.
     */
    private fun isWhite(color: Int) = Color.red(color) > 200 && Color.green(color) > 200 && Color.blue(color) > 200

    @Test
    fun filteredPhotoIsSavedToTheStoreWithItsExifAndGps() {
        // Location allowed: permission, the setting, an enabled provider and one fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        App.config.positionInfoSave = true
        val locationManager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // The app's one GpsInfo registered for updates when first asked; the provider reports a fix to it.
        App.getGpsInfo().onLocationChanged(Location(LocationManager.GPS_PROVIDER).apply { latitude = 37.5; longitude = -122.25 })
        // Waits, running the main looper, until the fix counts as available.
        assertTrue(MediaStoreStandIn.awaitMain { App.getGpsInfo().isGpsInfoAvailable() })

        val source = File(app.cacheDir, "source.jpg")
        source.outputStream().use {
            Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
                .compress(Bitmap.CompressFormat.JPEG, 95, it)
        }
        val manager = FilterManager.original
        // Applies the Sunset filter from the original set before saving, so the save goes through
        // the filter step.
        manager.applyFilter(manager.filters["Sunset"]!!.second)
        val dest = ImageFileUtils.createImageFile()

        // The callbacks must come in exactly this order: start, filtered, processing, saved.
        val events = save { ImageSaver.getInstance().savePhoto(source.path, dest, it) }

        assertEquals(listOf("start", "filtered", "processing", "saved"), events.calls)
        assertTrue(MediaManager.getInstance().existsInStore(dest.path))
        val saved = BitmapFactory.decodeFile(dest.path)
        // Filtering and marking keep the source's 120x90 size.
        assertEquals(Size(120, 90), Size(saved.width, saved.height))
        // The watermark (on by default, 400x100) is a sixth of the width: 20x5 at (95, 82.5).
        assertTrue(isWhite(saved.getPixel(105, 85)))
        val exif = ExifInterface(dest.path)
        // The pixels are saved upright, so the orientation tag reads normal.
        assertEquals(ExifInterface.ORIENTATION_NORMAL, exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1))
        val latLong = FloatArray(2)
        assertTrue(exif.getLatLong(latLong))
        // Coordinates go through EXIF's rational form, hence the tolerance.
        assertEquals(37.5f, latLong[0], 0.001f)
        assertEquals(-122.25f, latLong[1], 0.001f)
    }

    @Test
    fun captureIsCroppedThenTurnedAndLeftUnmarkedWhenTheWatermarkIsOff() {
        // With the watermark off, no white mark is drawn.
        App.config.waterMarkSave = false
        val jpeg = ByteArrayOutputStream().also {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
        }.toByteArray()
        val dest = ImageFileUtils.createImageFile()

        val events = save {
            ImageSaver.getInstance().saveJpeg(jpeg, Size(60, 40), Size(60, 30), 90, 0, false, dest, it)
        }

        assertEquals("saved", events.calls.last())
        // Cropped to 60x30 first, then turned by the tilt; the tilt is in the pixels, not in EXIF.
        val saved = BitmapFactory.decodeFile(dest.path)
        // The 60x30 crop turned by 90 degrees becomes 30x60.
        assertEquals(Size(30, 60), Size(saved.width, saved.height))
        assertFalse(isWhite(saved.getPixel(25, 57)))
        val exif = ExifInterface(dest.path)
        assertEquals(ExifInterface.ORIENTATION_NORMAL, exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1))
        // This test gives no location fix, so no GPS tags are written.
        assertFalse(exif.getLatLong(FloatArray(2)))
    }

    @Test
    fun unreadableSourceFailsAndLeavesNoFile() {
        val dest = ImageFileUtils.createImageFile()
        // A missing source still gets start first, then ends in error.
        val events = save { ImageSaver.getInstance().savePhoto(File(app.cacheDir, "missing.jpg").path, dest, it) }
        assertEquals("start" to "error", events.calls.first() to events.calls.last())
        // No file is left at the destination after the failure.
        assertFalse(dest.exists())
    }

    @Test
    fun aSaveIsCountedWhenItsFileIsWrittenNotWhenItStarts() {
        // The bridge turns listener calls into analytics events posted to the main looper, hence
        // the idles below.
        val bridge = FileEventBridge.create()
        fun counted() = ShadowLog.getLogsForTag("FirebaseAnalytics").count { it.msg.startsWith("event FileSaved") }
        // A start followed by an error logs no FileSaved event.
        bridge.onStart("a.jpg"); bridge.onError("a.jpg", "failed")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, counted())
        // Only onSaved logs FileSaved, once for the file.
        bridge.onStart("b.jpg"); bridge.onSaved("b.jpg", 0L)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, counted())
    }
}
