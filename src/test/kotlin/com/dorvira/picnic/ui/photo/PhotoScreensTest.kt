package com.dorvira.picnic.ui.photo

import android.Manifest
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import android.os.Looper
import app.navigation.intents.Destination
import app.navigation.intents.PhotoActivityExtra
import app.photo.PhotoBaseBottomFragment
import app.photo.PhotoPagerFragment
import com.dorvira.camera_common.media.service.MediaManager
import com.dorvira.picnic.App
import com.dorvira.picnic.R
import com.dorvira.picnic.provider.PicnicFileProvider
import com.dorvira.picnic.ui.front.FrontActivity
import com.dorvira.picnic.ui.photo.main.PhotoMainActivity
import com.dorvira.picnic.ui.photo.share.PhotoShareActivity
import mediastore.MediaStoreStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoScreensTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)
        MediaStoreStandIn.register()
        MediaStoreStandIn.putImage("Trip", "a.jpg", Color.BLUE)
        MediaStoreStandIn.putImage("Trip", "b.jpg", Color.GREEN)
        MediaStoreStandIn.putImage("Home", "c.jpg", Color.RED)
        assertTrue(MediaStoreStandIn.awaitImages(3))
    }

    private fun openTrip(): PhotoMainActivity {
        val trip = MediaManager.getInstance().folders.single { it.name == "Trip" }
        val intent = Destination.PhotoMainDestination.createPhotoMainIntent(app,
            PhotoActivityExtra(0, trip.bucketId, trip.firstImagePath, false, FrontActivity::class.java))
        val activity = Robolectric.buildActivity(PhotoMainActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    private fun pager(activity: PhotoMainActivity) =
        activity.supportFragmentManager.findFragmentById(R.id.pager_fragment) as PhotoPagerFragment<*>

    @Test
    fun pagingLoadsTheFoldersImages() {
        val activity = openTrip()
        val viewPager = pager(activity).view!!.findViewById<androidx.viewpager.widget.ViewPager>(R.id.view_pager)!!
        assertEquals(2, viewPager.adapter!!.count)
        viewPager.currentItem = 1
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, viewPager.currentItem)
    }

    @Test
    fun shareIntentCarriesTheProvidersUri() {
        val activity = openTrip()
        val first = MediaManager.getInstance().folders.single { it.name == "Trip" }.firstImagePath
        val uri = PicnicFileProvider.getShareUri(MediaManager.getInstance().getContent(first))!!
        // The share button: the editor clears the model and the pager presenter shares the shown image.
        (activity.supportFragmentManager.findFragmentById(R.id.bottom_fragment) as PhotoBaseBottomFragment<*>).onShareClick()
        shadowOf(Looper.getMainLooper()).idle()
        val chooser = shadowOf(activity).nextStartedActivity
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT) ?: chooser
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals(uri, send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
    }

    @Test
    fun sharedInImageOpensAndUnsupportedOneShowsTheError() {
        val path = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Trip/a.jpg")
        val opened = Robolectric.buildActivity(PhotoShareActivity::class.java,
            Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(path))).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(!opened.isFinishing)

        val text = File(app.cacheDir, "note.txt").apply { writeText("not an image") }
        Robolectric.buildActivity(PhotoShareActivity::class.java,
            Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(text))).setup()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Not supporting this image format", ShadowToast.getTextOfLatestToast())
    }
}
