/*
 * Exercises MediaManager on images inserted through MediaStoreStandIn, under Robolectric's native
 * graphics mode. Reading needs READ_MEDIA_IMAGES: without it the folder list holds one empty entry
 * and lookups yield ERROR. With it, the manager keeps a TOTAL folder plus one folder per bucket,
 * each with a count and a newest image path. It lists a bucket's contents newest first and answers
 * lookups by path. Store changes reach registered MediaListeners after the manager rescans, and
 * writeImage stores bytes through the provider.
 */
package com.dorvira.camera_common.media.service

import android.Manifest
import android.graphics.Color
import android.os.Environment
import android.provider.MediaStore
import listener.MediaListener
import mediastore.MediaStoreStandIn
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.nio.ByteBuffer

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MediaManagerTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun listsFoldersBucketsAndPathsAndWritesNewImages() {
        // Granted before the manager is built; readsNothingWithoutTheStoragePermission covers the
        // case without it.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        MediaStoreStandIn.register()
        MediaStoreStandIn.putImage("Trip", "a.jpg", Color.BLUE)
        MediaStoreStandIn.putImage("Home", "b.jpg", Color.RED)
        // The path the store gives an image in Pictures/Trip. c.jpg is put last, so it is expected
        // to be the newest image and the first image of both TOTAL and Trip.
        val newest = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Trip/c.jpg").path
        MediaStoreStandIn.putImage("Trip", "c.jpg", Color.GREEN)
        val manager = MediaManager.getInstance()
        var changes = 0
        // The listener only counts change calls; registration needs no action here.
        manager.addListener(object : MediaListener {
            override fun onRegistered() {}
            override fun onMediaChanged(allFolder: Boolean) { changes++ }
        })
        // The inserts above reach the observer: after its delay it rescans and tells the listener.
        assertTrue(MediaStoreStandIn.awaitMain { changes > 0 })

        val folders = manager.folders
        // TOTAL spans both buckets: a, b and c make 3, with c first.
        val total = folders.single { it.tag == MediaTags.FolderTag.TOTAL }
        assertEquals(3, total.contentCount)
        assertEquals(newest, total.firstImagePath)
        val trip = folders.single { it.name == "Trip" }
        assertEquals(2, trip.contentCount)
        assertEquals(newest, trip.firstImagePath)
        // Trip lists newest first: c.jpg, inserted after a.jpg, comes first.
        assertEquals(listOf("c.jpg", "a.jpg"), manager.getContentsAsList(trip.bucketId).map { File(it.path).name })
        // The literal bucket id for the total folder returns all three images.
        assertEquals(3, manager.getContentsAsList("self.bucket.total").size)
        val found = manager.getContent(newest)
        assertEquals(MediaTags.ContentTag.IMAGE, found.tag)
        assertEquals(trip.bucketId, found.bucketId)
        // A path in no bucket yields an ERROR-tagged content instead of throwing.
        assertEquals(MediaTags.ContentTag.ERROR, manager.getContent("/nowhere/x.jpg").tag)

        // The Q+ path: a pending row, the bytes written through the provider, then published.
        val bytes = byteArrayOf(1, 2, 3, 4)
        manager.writeImage("Pictures/Picnic/new.jpg", ByteBuffer.wrap(bytes))
        // Finds the new row by display name and reads its _data path, to check both the bytes in
        // the file and that the manager sees it.
        app.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf("_data"),
            "_display_name = ?", arrayOf("new.jpg"), null)!!.use {
            assertTrue(it.moveToFirst())
            val written = it.getString(0)
            assertArrayEquals(bytes, File(written).readBytes())
            assertTrue(manager.existsInStore(written))
        }
    }

    @Test
    fun readsNothingWithoutTheStoragePermission() {
        MediaStoreStandIn.register()
        MediaStoreStandIn.putImage("Trip", "a.jpg", Color.BLUE)
        val manager = MediaManager.getInstance()
        // Without the permission, a single folder remains and it counts 0 images.
        assertEquals(0, manager.folders.single().contentCount)
        assertEquals(MediaTags.ContentTag.ERROR, manager.getContent("/nowhere/a.jpg").tag)
    }

    @Test
    fun aSavedImageBecomesTheFirstImageOfItsFolders() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        MediaStoreStandIn.register()
        MediaStoreStandIn.putImage("Trip", "b.jpg", Color.RED)
        val saved = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Trip/b.jpg").path
        val manager = MediaManager.getInstance()
        assertTrue(manager.existsInStore(saved))
        // Both folders, TOTAL and Trip, name the one saved image as their first.
        assertEquals(listOf(saved, saved), manager.folders.map { it.firstImagePath })
    }

    @Test
    fun aRefreshAddsANewFolderAndListenersMayLeaveWhileTold() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        MediaStoreStandIn.register()
        val manager = MediaManager.getInstance()
        MediaManager.release() // only the refresh below tells of the new image
        MediaStoreStandIn.putImage("Home", "a.jpg", Color.RED)
        var told = 0
        repeat(2) {
            manager.addListener(object : MediaListener {
                override fun onRegistered() {}
                // Each listener removes itself while it is being told; told must still reach 2, so
                // removal during notification must not skip the other listener.
                override fun onMediaChanged(allFolder: Boolean) { told++; manager.removeListener(this) }
            })
        }
        // onChanged(true) starts the rescan directly, and after it the new Home bucket must be in
        // the folder list.
        manager.onChanged(true)
        assertTrue(MediaStoreStandIn.awaitMain { told == 2 })
        assertTrue(manager.folders.any { it.name == "Home" })
    }
}
