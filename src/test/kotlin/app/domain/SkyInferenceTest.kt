/*
 * Runs sky detection end to end on images put into MediaStoreStandIn. InferencePipeline reads the
 * media list, scores each image with the sky model and writes rows into a
 * PicnicSkyInferenceRepositoryImpl store. FolderListUseCase and BucketLoader then read those rows
 * back as a sky folder, and DeleteMediaUseCase prunes rows whose images have left the media store.
 * setUp gives each test a fresh store and a main-thread hook; tearDown closes the store and resets
 * the hook so nothing carries into the next test in the same JVM.
 */
package app.domain

import android.Manifest
import android.graphics.Color
import app.gallery.ImageContent
import app.gallery.ImageFolder
import app.gallery.PicnicSkyInference
import app.media.MediaListSource
import app.media.SkyModelLoaderImpl
import app.resources.FrontViewModel
import app.thread.DeleteThreadTransformer
import app.thread.InferenceThreadTransformer
import app.thread.ThreadTransformer
import com.dorvira.camera_common.media.service.MediaManager
import com.dorvira.picnic.arch.data.PicnicSkyInferenceRepositoryImpl
import io.reactivex.rxjava3.android.plugins.RxAndroidPlugins
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import mediastore.MediaStoreStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.util.concurrent.Executors

/** The sky pipeline, the gallery's sky folder, pruning and the Room store, on images in the media stand-in. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SkyInferenceTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The probability a row must reach to count as sky in the gallery and pruning checks. Pure
     * blue passes it and pure red does not.
     */
    private val threshold = 0.8f
    private lateinit var store: PicnicSkyInferenceRepositoryImpl

    @Before
    fun setUp() {
        // Results are handed to the main thread; here they stay on the worker so the test can wait.
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        MediaStoreStandIn.register()
        // A new store per test, so rows from one test never show up in another.
        store = PicnicSkyInferenceRepositoryImpl.create(app)
    }

    @After
    fun tearDown() {
        store.close()
        RxAndroidPlugins.reset()
    }

    /**
     * Each call builds a new pipeline with its own single-thread executor for the model, so a
     * second run starts from what the store holds rather than from pipeline state.
     */
    private fun pipeline() = InferencePipeline(
        SkyModelLoaderImpl(app, "sky_model.tflite", Executors.newSingleThreadExecutor()),
        MediaListSource(MediaManager.getInstance()), store, InferenceThreadTransformer())

    /**
     * Runs the work on the io scheduler and blocks for its value, keeping direct store calls off
     * the test thread.
     */
    private fun <T : Any> offMain(work: () -> T): T = Single.fromCallable(work).subscribeOn(Schedulers.io()).blockingGet()

    @Test
    fun pipelineStoresOneRowPerNewImageAndSkipsKnownOnes() {
        MediaStoreStandIn.putImage("Trip", "sky.jpg", Color.BLUE)
        MediaStoreStandIn.putImage("Trip", "wall.jpg", Color.RED)
        assertTrue(MediaStoreStandIn.awaitImages(2))
        // The front screen's start runs it in the background.
        FrontViewModel(app, pipeline()).start()
        // start() returns before the background run finishes, so awaitMain retries this query
        // until both images have rows.
        assertTrue(MediaStoreStandIn.awaitMain { offMain { store.loadFolders(0f, Long.MAX_VALUE) }.size == 2 })
        MediaStoreStandIn.putImage("Home", "sea.jpg", Color.rgb(20, 40, 200))
        assertTrue(MediaStoreStandIn.awaitImages(3))
        // run() yields the number of newly stored rows: 1 for sea.jpg, then 0 because all three
        // images are already known.
        assertEquals(1, pipeline().run().blockingGet())
        assertEquals(0, pipeline().run().blockingGet())

        val rows = offMain { store.loadFolders(0f, Long.MAX_VALUE) }
        assertEquals(3, rows.size)
        val sky = offMain { store.loadFolders(threshold, Long.MAX_VALUE) }
        // sea.jpg (a mostly blue rgb(20, 40, 200)) and sky.jpg pass 0.8 and wall.jpg does not. The
        // names are sorted because the store's order is not relied on.
        assertEquals(listOf("sea.jpg", "sky.jpg"), sky.map { it.path.substringAfterLast('/') }.sorted())
    }

    @Test
    fun galleryListsTheSkyFolderFirstWithTheImagesAboveTheThreshold() {
        MediaStoreStandIn.putImage("Trip", "sky.jpg", Color.BLUE)
        MediaStoreStandIn.putImage("Trip", "wall.jpg", Color.RED)
        assertTrue(MediaStoreStandIn.awaitImages(2))
        pipeline().run().blockingGet()
        val media = MediaListSource(MediaManager.getInstance())
        // Seconds, not milliseconds. Rows stored before this moment are the ones the gallery
        // lists.
        val now = System.currentTimeMillis() / 1000
        val result = FolderListUseCase(media, store, threshold, now, ThreadTransformer()).folders().blockingGet()
        val folders = (result as FolderListUseCase.FolderResult.Success).folders
        // The sky folder comes first in the list and holds only sky.jpg, the one image above the
        // threshold.
        assertEquals(ImageFolder.FolderSource.INFERENCE, folders[0].source)
        assertEquals(1, folders[0].contentCount)
        val bucket = BucketLoader(media, store, threshold, now, ThreadTransformer())
            .loadBucketAsync(folders[0].bucketId).blockingGet()
        val contents = (bucket as BucketLoader.BucketResult.Success).contents
        assertEquals(listOf("sky.jpg"), contents.map { it.path.substringAfterLast('/') })
        // Rows stored after the gallery opened wait for its next opening.
        assertEquals(0, FolderListUseCase(media, store, threshold, now - 60, ThreadTransformer()).folders().blockingGet()
            .let { (it as FolderListUseCase.FolderResult.Success).folders.count { f -> f.source == ImageFolder.FolderSource.INFERENCE } })
    }

    @Test
    fun pruningRemovesTheRowsOfImagesGoneFromTheStore() {
        val gone = MediaStoreStandIn.putImage("Trip", "sky.jpg", Color.BLUE)
        MediaStoreStandIn.putImage("Trip", "sky2.jpg", Color.BLUE)
        assertTrue(MediaStoreStandIn.awaitImages(2))
        assertEquals(2, pipeline().run().blockingGet())
        app.contentResolver.delete(gone, null, null)
        // Waits for the media list to shrink to one image, so pruning sees sky.jpg as gone.
        assertTrue(MediaStoreStandIn.awaitImages(1))
        // blockingAwait returns only once pruning has completed, so the query that follows sees
        // its result.
        DeleteMediaUseCase(MediaListSource(MediaManager.getInstance()), store, threshold, DeleteThreadTransformer()).deleteMedia().blockingAwait()
        assertEquals(listOf("sky2.jpg"), offMain { store.loadFolders(threshold, Long.MAX_VALUE) }.map { it.path.substringAfterLast('/') })
    }

    @Test
    fun roomStoreKeepsEachFieldAndFiltersByProbabilityAndTime() {
        // Source ANDROID, bucket "b1" and folder "/p" are set here to show that the stored row
        // replaces them.
        val image = ImageContent("7", ImageContent.ImageSource.ANDROID, "b1", "/p/a.jpg", "/p", 111L, 222000L, 90)
        // The same image is saved twice, with 0.9 and then 0.95.
        offMain { store.saveInference(PicnicSkyInference(image, 0.9f)); store.saveInference(PicnicSkyInference(image, 0.95f)) }
        // single() fails if both saves left a row, so a repeated image keeps one row.
        val row = offMain { store.loadFolders(0.9f, Long.MAX_VALUE) }.single()
        // Id, path, both numbers and the 90 come back unchanged, while the source, bucket and
        // folder path become the sky folder's own values.
        assertEquals(ImageContent("7", ImageContent.ImageSource.INFERENCE, "picnic_sky_folder_bucket", "/p/a.jpg",
            "picnic_sky_folder_path", 111L, 222000L, 90), row)
        assertEquals(1, offMain { store.getFolderResult(0.9f, Long.MAX_VALUE) }.contentCount)
        assertEquals(0, offMain { store.loadFolders(0.96f, Long.MAX_VALUE) }.size)
        // A time limit of 0 leaves no row old enough, and the folder result then has the ERROR
        // source rather than an empty folder.
        assertEquals(ImageFolder.FolderSource.ERROR, offMain { store.getFolderResult(0.9f, 0L) }.source)
        offMain { store.removeFolder(row) }
        assertEquals(0, offMain { store.loadFolders(0f, Long.MAX_VALUE) }.size)
    }
}
