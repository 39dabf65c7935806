/*
 * Checks that a JPEG handed to CameraPictureCallback is saved as exactly one image in the media
 * store. It registers a shadowed back camera with orientation 90 and builds a session at 640x480
 * with display rotation 90. Listeners on App.cameraState report the saved path and whether a
 * shutter or path callback fired. The test feeds the callback a real JPEG, then pumps the main
 * looper until one of those callbacks sets the outcome, and checks the stored row and the saved
 * file's EXIF width.
 */
package app.camera.controls

import android.content.Context
import android.graphics.Bitmap
import android.hardware.Camera
import android.media.ExifInterface
import android.provider.MediaStore
import android.util.Size
import android.view.WindowManager
import app.camera.CameraManager
import com.dorvira.camera_common.camera1.view.CameraViewEx
import com.dorvira.picnic.App
import com.dorvira.picnic.ui.home.camera.CameraState
import java.io.ByteArrayOutputStream
import mediastore.MediaStoreStandIn
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [app.bitmap.ExifByDescriptorPath::class])
class CameraPictureCallbackTest {

    @Test
    fun aTakenPictureIsSavedAsAnImageInTheMediaStore() {
        val context = RuntimeEnvironment.getApplication()
        // Granted so that the later query of the images collection is allowed.
        org.robolectric.Shadows.shadowOf(context).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES)
        MediaStoreStandIn.register()
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK; orientation = 90 })
        // The session is built on a CameraViewEx with no attributes and the real window manager,
        // and is configured before any picture is taken.
        val session = CameraManager.create(CameraViewEx(context, null), context.getSystemService(Context.WINDOW_SERVICE) as WindowManager)
        session.cameraConfig.apply { setPictureSize(Size(640, 480)); setDisplayRotation(90); setMirrored(false) }
        var saved: String? = null
        var outcome: String? = null
        App.cameraState.saveListeners += object : CameraState.SaveListener { override fun onSaved(path: String) { saved = path } }
        // Whichever of the shutter and path listeners fires first sets the outcome. A path change
        // is read as failure, so "saved" means the shutter callback came first.
        App.cameraState.shutterListeners += object : CameraState.ShutterListener { override fun onShutter() { outcome = "saved" } }
        App.cameraState.pathListeners += object : CameraState.PathListener { override fun onPathChanged(path: String) { outcome = "failed" } }
        // Robolectric's camera hands an empty array, so the callback gets a real JPEG as the driver would.
        val jpeg = ByteArrayOutputStream().also {
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
        }.toByteArray()

        CameraPictureCallback(session).onPictureTaken(jpeg, Camera.open(0))
        // The save finishes off the test thread, so this polls up to 100 times with 100 ms sleeps
        // (about ten seconds). Each round idles the main looper and stops as soon as an outcome
        // exists.
        for (i in 0 until 100) { ShadowLooper.idleMainLooper(); if (outcome != null) break; Thread.sleep(100) }

        assertEquals("saved", outcome)
        val rows = context.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)!!
        // One row, not two, shows that the picture was inserted once.
        assertEquals(1, rows.count)
        rows.close()
        val exif = ExifInterface(saved!!)
        // The picture is 640 wide and saved under rotation 90, yet 480 is expected, so the stored
        // file has its width and height swapped.
        assertEquals(480, exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0))
    }
}
