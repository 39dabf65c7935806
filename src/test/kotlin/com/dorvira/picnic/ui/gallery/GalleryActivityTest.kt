/*
 * Runs GalleryActivity on four images in two buckets inserted through MediaStoreStandIn, with the
 * gallery's presenter factories registered by hand through startKoin. setUp fixes each image's
 * DATE_ADDED and records its file path. The lazy gallery property builds the activity with a
 * load-state listener attached before setup, and shown() waits until the folder and grid adapters
 * have settled. The tests then lay the RecyclerViews out to read folder cards and thumbnails, open
 * a photo, see a new folder arrive, and walk the permission-denial path.
 */
package com.dorvira.picnic.ui.gallery

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.ContentValues
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.provider.Settings
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.domain.BucketLoader
import app.domain.DeleteMediaUseCase
import app.domain.FolderListUseCase
import app.gallery.ThumbnailAdapter
import app.gallery.ThumbnailPresenterFactory
import app.gallery.thumbnail.ThumbnailStore
import app.inject.bean.BeanDefinition
import app.inject.bean.Kind
import app.media.MediaListSource
import app.module.module
import app.navigation.intents.PhotoDialogType
import app.rewarddialog.RewardDialogFragment
import app.thread.ThreadTransformer
import com.dorvira.camera_common.media.service.MediaManager
import com.dorvira.picnic.R
import com.dorvira.picnic.arch.data.PicnicSkyInferenceRepositoryImpl
import container.startKoin
import gallery.folder.FolderPresenterFactory
import mediastore.MediaStoreStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

/** The gallery screen on images in the media stand-in: folders, a folder's thumbnails, opening a photo. */
@RunWith(RobolectricTestRunner::class)
class GalleryActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var store: PicnicSkyInferenceRepositoryImpl
    /**
     * Maps each file name to its _data path, filled by put(); the grid asserts compare against
     * these paths.
     */
    private val paths = mutableMapOf<String, String>()

    private fun put(folder: String, name: String, addedSeconds: Long) {
        val uri: Uri = MediaStoreStandIn.putImage(folder, name, Color.BLUE)
        // DATE_ADDED is overwritten in seconds to fix the order: in Trip a is at 300, c at 200 and
        // b at 100, so newest first reads a, c, b, and Home's d at 400 is newest overall.
        app.contentResolver.update(uri, ContentValues().apply { put(MediaStore.MediaColumns.DATE_ADDED, addedSeconds) }, null, null)
        // Reads _data back from the row so the stored path matches what the manager reports.
        paths[name] = app.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)!!
            .use { it.moveToFirst(); it.getString(0) }
    }

    @Before
    fun setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        MediaStoreStandIn.register()
        put("Trip", "b.jpg", 100)
        put("Trip", "a.jpg", 300)
        put("Trip", "c.jpg", 200)
        put("Home", "d.jpg", 400)
        // Waits until all four rows exist before anything reads the store.
        MediaStoreStandIn.awaitImages(4)
        // Closed again in tearDown.
        store = PicnicSkyInferenceRepositoryImpl.create(app)
        // The gallery's definitions as SkyKoinModules' galleryModule and galleryScopeModule give them.
        val media = MediaListSource(MediaManager.getInstance())
        // In seconds, the same unit as DATE_ADDED; the same instant goes to both the loader and
        // the folder use case.
        val now = System.currentTimeMillis() / 1000
        startKoin(app, listOf(module {
            // Every definition is of the Scope kind with the scope id gallery, so it resolves only
            // inside the activity's gallery scope.
            fun scoped(clazz: kotlin.reflect.KClass<*>, scope: String, create: () -> Any) =
                definitions.add(BeanDefinition("", clazz, Kind.Scope) { create() }.also { it.scopeId = scope })
            scoped(ThumbnailPresenterFactory::class, "gallery") {
                ThumbnailPresenterFactory(BucketLoader(media, store, 0.8f, now, ThreadTransformer()))
            }
            scoped(FolderPresenterFactory::class, "gallery") {
                FolderPresenterFactory(FolderListUseCase(media, store, 0.8f, now, ThreadTransformer()),
                    DeleteMediaUseCase(media, store, 0.8f, ThreadTransformer()))
            }
        }))
    }

    @After
    fun tearDown() = store.close()

    /** Folder selections that started a grid load, and the grid's last load state. */
    private var loadsStarted = 0
    /**
     * -1 until the first callback, so shown() cannot take the state before any load for LOADED.
     */
    private var loadState = -1
    private val gallery by lazy {
        Robolectric.buildActivity(GalleryActivity::class.java).also {
            // The listener is added before setup() so it hears the very first load.
            it.get().store.loadStateListeners.add(object : ThumbnailStore.LoadStateListener {
                override fun onLoadStateChanged(state: Int) {
                    if (state == ThumbnailStore.LOADING) loadsStarted++
                    loadState = state
                }
            })
        }.setup().windowFocusChanged(true).get()
    }
    private val folders get() = gallery.requireViewById<RecyclerView>(R.id.folder_horizontal_recycler_view)
    private val grid get() = gallery.requireViewById<RecyclerView>(R.id.recycler_view)

    /**
     * Opens the screen, then runs the main looper until the folders and the first grid are in and settled:
     * the folders load once as the screen starts and again when its permission check passes.
     */
    private fun shown() {
        gallery
        MediaStoreStandIn.awaitMain {
            // Three cards (All, Home, Trip) and four thumbnails for All; the later asserts read
            // the adapters only after this point.
            loadsStarted == 2 && loadState == ThumbnailStore.LOADED && folders.adapter!!.itemCount == 3 && grid.adapter!!.itemCount == 4
        }
        // A further simulated second lets any delayed main-thread work run before the asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    private fun gridPaths(): List<String> {
        // findViewHolderForAdapterPosition only finds laid-out holders, so the grid is measured
        // and laid out at 1080 by 1920 first.
        grid.measure(0, 0); grid.layout(0, 0, 1080, 1920)
        // Each holder's content path, in adapter order.
        return (0 until grid.adapter!!.itemCount).map { (grid.findViewHolderForAdapterPosition(it) as ThumbnailAdapter.PictureHolder).content!!.path }
    }

    private fun folderTitles(): List<String> {
        folders.measure(0, 0); folders.layout(0, 0, 1080, 600)
        return (0 until folders.adapter!!.itemCount).map {
            val card = folders.findViewHolderForAdapterPosition(it)!!.itemView
            // Title and count joined by a space, so Trip with three images reads Trip 3.
            card.requireViewById<TextView>(R.id.album_title).text.toString() + " " + card.requireViewById<TextView>(R.id.album_count).text
        }
    }

    @Test
    fun listsTheFoldersOfTheMediaStore() {
        shown()
        // "All" first, then the folders under Pictures by name; no sky folder while nothing is inferred.
        assertEquals(listOf(app.getString(R.string.gallery_show_all) + " 4", "Home 1", "Trip 3"), folderTitles())
        assertEquals(4, grid.adapter!!.itemCount)
    }

    @Test
    fun aFolderMadeWhileShownIsInsertedIntoTheFolders() {
        shown()
        var inserted = 0
        folders.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            // Counts inserted items; inserted stays 0 if the adapter only refreshes its whole
            // data.
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { inserted += itemCount }
        })
        // A new bucket appears while the screen is open, and the manager's rescan has to carry it
        // into the folder list.
        put("Work", "e.jpg", 500)
        assertTrue(MediaStoreStandIn.awaitMain { folders.adapter!!.itemCount == 4 })
        assertEquals(1, inserted)
    }

    @Test
    fun aPickedFolderShowsItsThumbnailsNewestFirst() {
        shown()
        // Card 2 is Trip (All, Home, Trip); scrolling and laying out binds it before its thumbnail
        // is tapped.
        folders.scrollToPosition(2)
        folderTitles()
        folders.findViewHolderForAdapterPosition(2)!!.itemView.requireViewById<android.view.View>(R.id.album_thumbnail).performClick()
        MediaStoreStandIn.awaitMain { grid.adapter!!.itemCount == 3 }
        // Newest first, using the DATE_ADDED set in setUp: a at 300, c at 200, b at 100.
        assertEquals(listOf("a.jpg", "c.jpg", "b.jpg").map { paths[it] }, gridPaths())
    }

    @Test
    fun aTapOpensThePhotoScreenWithTheContentAndHearsItsAnswer() {
        shown()
        // Lays the grid out so that the holder at position 1 exists.
        gridPaths()
        (grid.findViewHolderForAdapterPosition(1) as ThumbnailAdapter.PictureHolder).pictureImage.performClick()
        // All shows d at 400 at position 0, so the tap at position 1 opens a.jpg at 300, as the
        // IMAGE_PATH check expects.
        val started = shadowOf(gallery).nextStartedActivityForResult
        assertEquals("com.dorvira.picnic.ui.photo.main.PhotoMainActivity", started.intent.component!!.className)
        with(started.intent) {
            assertEquals(1, getIntExtra("POSITION", -1))
            assertEquals(gallery.store.selectedFolder!!.bucketId, getStringExtra("FOLDER_BUCKET_ID"))
            assertEquals(paths["a.jpg"], getStringExtra("IMAGE_PATH"))
            assertEquals(true, getBooleanExtra("OPEN_FILTER", false))
            assertEquals(GalleryActivity::class.java, getSerializableExtra("CALLER_CLASS"))
        }
        // The photo screen answers that the ad-removal offer is due: the gallery shows the reward dialog.
        shadowOf(gallery).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("shouldShowAdRemovalDialog", true))
        // Idles a simulated second so the result's handling can show the reward dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertNotNull(gallery.supportFragmentManager.findFragmentByTag(RewardDialogFragment.TAG))
    }

    /**
     * Answers the screen's pending permission request with a denial (no rationale: "don't ask again"), and ends the
     * request as the system's dispatch does (Activity turns any further request into an instant cancellation till then).
     */
    private fun denyRequest() {
        // The last request the shadow recorded supplies the request code and names the callback
        // expects.
        val request = shadowOf(gallery).lastRequestedPermission
        ReflectionHelpers.setField(gallery, "mHasCurrentPermissionsRequest", false)
        gallery.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aDenialOffersTheAppSettingsAndAsksAgainOnReturnThenASecondDenialCloses() {
        // Denied from the start, so the first request ends in the denial dialog.
        shadowOf(app).denyPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        gallery
        denyRequest()
        assertTrue(PhotoDialogType.DENIAL_PERMISSION.isShowing)
        shadowOf(gallery).clearNextStartedActivities() // the permission requests
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The dialog's positive button opens the app's settings page for a result.
        shadowOf(Looper.getMainLooper()).idle()
        val settings = shadowOf(gallery).nextStartedActivityForResult
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.action)
        // The settings page targets this package through a package: URI.
        assertEquals(Uri.parse("package:" + app.packageName), settings.intent.data)

        // Back from the settings, still denied: the dialog is gone and the screen asks again.
        shadowOf(gallery).receiveResult(settings.intent, Activity.RESULT_CANCELED, null)
        shadowOf(Looper.getMainLooper()).idle()
        // Returning from settings closes the denial dialog before the screen asks again.
        assertFalse(PhotoDialogType.DENIAL_PERMISSION.isShowing)
        assertFalse(gallery.isFinishing)
        denyRequest()
        // The second denial finishes the screen and does not show the dialog again.
        assertTrue(gallery.isFinishing)
        assertFalse(PhotoDialogType.DENIAL_PERMISSION.isShowing)
    }
}
