/*
 * Drives the photo screens end to end over a media provider filled with three small JPEGs, two in
 * a Trip folder and one in Home. Each test opens screens through open, which records their
 * controllers so tearDown can destroy them. After each action the test idles the main looper, so
 * posted work runs before anything is asserted. MediaManager's folder list is the shared source:
 * openTrip reads the Trip folder from it, and the save test checks that the all-images count
 * grows.
 */
package com.dorvira.picnic.ui.photo

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.graphics.Bitmap
import android.widget.ImageView
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.bitmap.ExifByDescriptorPath
import app.navigation.intents.Destination
import app.navigation.intents.PhotoActivityExtra
import app.navigation.intents.PhotoDialogType
import app.photo.PhotoBaseBottomFragment
import app.photo.PhotoPagerFragment
import app.camera.settings.FilterListState
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.dorvira.picnic.ui.photo.common.pager.PhotoHolderFragment
import app.review.DialogEvent
import app.review.SharedPrefsReviewRepository
import com.dorvira.camera_common.media.service.MediaManager
import com.dorvira.picnic.App
import com.dorvira.picnic.R
import com.dorvira.picnic.camera.filter.FilterManager
import com.dorvira.picnic.provider.PicnicFileProvider
import com.dorvira.picnic.ui.front.FrontActivity
import com.dorvira.picnic.ui.photo.common.SaveView
import com.dorvira.picnic.ui.photo.main.PhotoMainActivity
import com.dorvira.picnic.ui.photo.share.PhotoShareActivity
import mediastore.MediaStoreStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * Native graphics mode makes bitmap compression, decoding and canvas drawing produce real pixels,
 * so the JPEGs written in setUp are genuine image files.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [ExifByDescriptorPath::class])
class PhotoScreensTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // These are granted before anything opens, so every runtime check for them passes without
        // a request dialog.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Registering first restarts MediaManager over the fresh provider before any image is
        // inserted.
        MediaStoreStandIn.register()
        MediaStoreStandIn.putImage("Trip", "a.jpg", Color.BLUE)
        MediaStoreStandIn.putImage("Trip", "b.jpg", Color.GREEN)
        MediaStoreStandIn.putImage("Home", "c.jpg", Color.RED)
        // The inserts are rescanned off the main thread, so the test waits until the all-images
        // folder counts 3 (a, b and c) before any folder is read.
        assertTrue(MediaStoreStandIn.awaitImages(3))
    }

    /** The screens a test opened: destroyed after it, as the system would, so none stays on App.filterModel. */
    private val opened = mutableListOf<ActivityController<*>>()

    @After
    fun tearDown() = opened.forEach { it.pause().stop().destroy() }

    private fun <T : Activity> open(type: Class<T>, intent: Intent): T =
        Robolectric.buildActivity(type, intent).also { opened += it }.setup().get()

    private fun openTrip(): PhotoMainActivity {
        // single throws unless exactly one folder is named Trip, so a missing or duplicated folder
        // fails here.
        val trip = MediaManager.getInstance().folders.single { it.name == "Trip" }
        val intent = Destination.PhotoMainDestination.createPhotoMainIntent(app,
            PhotoActivityExtra(0, trip.bucketId, trip.firstImagePath, false, FrontActivity::class.java))
        val activity = open(PhotoMainActivity::class.java, intent)
        // Runs the work the screen posted while starting, so its fragments and pages exist before
        // the test looks at them.
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    private fun pager(activity: PhotoMainActivity) =
        activity.supportFragmentManager.findFragmentById(R.id.pager_fragment) as PhotoPagerFragment<*>

    @Test
    fun pagingLoadsTheFoldersImages() {
        val activity = openTrip()
        val viewPager = pager(activity).view!!.findViewById<androidx.viewpager.widget.ViewPager>(R.id.view_pager)!!
        // Trip holds only a.jpg and b.jpg, so the adapter counts 2 pages rather than the 3 images
        // of the whole store.
        assertEquals(2, viewPager.adapter!!.count)
        viewPager.currentItem = 1
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, viewPager.currentItem)
    }

    @Test
    fun shareIntentCarriesTheProvidersUri() {
        val activity = openTrip()
        val first = MediaManager.getInstance().folders.single { it.name == "Trip" }.firstImagePath
        // The expected URI is built from the same first image before the click, so it can be
        // compared with what the share sends.
        val uri = PicnicFileProvider.getShareUri(MediaManager.getInstance().getContent(first))!!
        // The share button: the editor clears the model and the pager presenter shares the shown image.
        (activity.supportFragmentManager.findFragmentById(R.id.bottom_fragment) as PhotoBaseBottomFragment<*>).onShareClick()
        shadowOf(Looper.getMainLooper()).idle()
        val chooser = shadowOf(activity).nextStartedActivity
        // A chooser wraps the real ACTION_SEND intent in EXTRA_INTENT; when there is no wrapper,
        // the started intent itself is checked.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT) ?: chooser
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals(uri, send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
    }

    @Test
    fun sharedInImageOpensAndUnsupportedOneShowsTheError() {
        // This follows the layout putImage writes to, Pictures/Trip/a.jpg, so the file exists with
        // real JPEG content.
        val path = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Trip/a.jpg")
        val shown = open(PhotoShareActivity::class.java,
            Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(path)))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(!shown.isFinishing)

        // The declared type says JPEG but the file holds text, and the screen is expected to
        // answer with the format error toast.
        val text = File(app.cacheDir, "note.txt").apply { writeText("not an image") }
        open(PhotoShareActivity::class.java,
            Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(text)))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Not supporting this image format", ShadowToast.getTextOfLatestToast())
    }

    /** Opens the editor with the filter icon and taps a filter on the strip. */
    private fun pickFilter(activity: Activity) {
        activity.requireViewById<View>(R.id.filter_icon).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val strip = activity.requireViewById<RecyclerView>(R.id.v_slider_masgic_list)
        // Without a measure and layout the strip creates no view holders, and
        // findViewHolderForAdapterPosition would return null; 1080 by 300 px leaves room for
        // several items.
        strip.measure(0, 0); strip.layout(0, 0, 1080, 300)
        // A filter other than the one selected (the filter managers live as long as the process) and the original (0).
        val index = if (FilterManager.getPhotoFilterManager().currentFilter.first == 1) 2 else 1
        // For example, when filter 1 is current the tap goes to position 2, and otherwise to 1, so
        // the tap always changes the selection.
        strip.findViewHolderForAdapterPosition(index)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun saveWritesANewImage() {
        // Two saves counted before: this one is the third, which asks for a review.
        repeat(2) { SharedPrefsReviewRepository(app).onEvent(DialogEvent.PHOTO_SAVE) }
        // The watermark is ImageSaverTest's: drawn on the saver's thread while the screen draws on the main one,
        // Robolectric's native canvas crashed the JVM here (SIGSEGV in nDrawBitmap) in two runs out of three.
        App.config.waterMarkSave = false
        val activity = openTrip()
        pickFilter(activity)
        val save = activity.requireViewById<SaveView>(R.id.save_icon)
        // The save icon is expected to be ready once a filter other than the original is chosen.
        assertEquals(SaveView.SaveState.READY, save.state)
        save.performClick()
        // Saving and MediaManager's rescan finish off the main thread, so the looper runs until
        // both the success state and the review dialog appear, or until 15 s pass.
        assertTrue(MediaStoreStandIn.awaitMain { save.state == SaveView.SaveState.SUCCESS && PhotoDialogType.VIRAL_REVIEW_PICNIC.isShowing })
        // The count is the three images from setUp plus the saved one; first() is the all-images
        // folder.
        assertEquals(4, MediaManager.getInstance().folders.first().contentCount)
        // The dialog is closed here so it is not left showing when tearDown destroys the screen.
        PhotoDialogType.VIRAL_REVIEW_PICNIC.dismiss()
    }

    @Test
    fun viewsGoneWhileTheirScreenLivesIgnoreLateEvents() {
        val activity = openTrip()
        val fm = activity.supportFragmentManager
        // commitNow detaches synchronously, which destroys the bottom fragment's view while the
        // activity stays alive.
        fm.beginTransaction().detach(fm.findFragmentById(R.id.bottom_fragment)!!).commitNow()
        // The editor opens while the bottom panel has no view.
        App.filterModel.mode = FilterListState.OPEN
        App.filterModel.mode = FilterListState.CLOSE
        // A page's main image fails after its view was destroyed.
        val pages = pager(activity).childFragmentManager
        val page = pages.fragments.filterIsInstance<PhotoHolderFragment>().first()
        pages.beginTransaction().detach(page).commitNow()
        @Suppress("UNCHECKED_CAST")
        val listener = PhotoHolderFragment::class.java.getDeclaredField("mainListener").apply { isAccessible = true }
            .get(page) as RequestListener<String, Bitmap>
        // The listener must neither throw nor claim the failure: returning false leaves Glide's
        // default failure handling to the throwaway target.
        assertFalse(listener.onException(Exception("decode"), "a.jpg", BitmapImageViewTarget(ImageView(activity)), false))
    }

    @Test
    fun aRestoredScreenHandsOverToTheCopyItStarts() {
        openTrip()
        val path = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Trip/a.jpg")
        open(PhotoShareActivity::class.java,
            Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(path)))
        // As after the process was killed in the background: each restored screen starts a new copy and leaves.
        for (screen in opened) {
            // recreate() tears down and rebuilds each recorded controller's activity, including
            // both the main and the share screen.
            val restored = screen.recreate().get()
            // Each rebuilt screen must start an activity of its own class and then finish.
            assertEquals(restored.javaClass.name, shadowOf(restored).nextStartedActivity.component!!.className)
            assertTrue(restored.isFinishing)
        }
    }
}
