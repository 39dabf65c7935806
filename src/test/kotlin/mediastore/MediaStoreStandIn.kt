/*
 * Supplies the test media provider and the helpers that fill it. register puts the provider under
 * the media authority and restarts MediaManager over it. putImage writes a real JPEG file and
 * inserts its path. awaitMain and awaitImages poll until MediaManager's background rescans show
 * the result. Call register before putImage, because inserts go through the content resolver to
 * whichever provider holds the authority.
 */
package mediastore

import android.content.ContentValues
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import com.dorvira.camera_common.media.service.MediaFilterConfig
import com.dorvira.camera_common.media.service.MediaManager
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** Puts the media provider stand-in where the system's is, for the start and for tests. */
object MediaStoreStandIn {
    /** Registers the stand-in for authority "media" and starts MediaManager over it afresh. */
    @JvmStatic
    fun register(): MediaStoreProvider {
        // "media" is the authority behind MediaStore's content URIs, so the resolver's inserts and
        // queries land in this provider.
        val provider = Robolectric.setupContentProvider(MediaStoreProvider::class.java, "media")
        // MediaManager is a process-wide singleton that a second initialize leaves as it is; each
        // Robolectric application gets a new one, as a new process would.
        MediaManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        MediaManager.initialize(RuntimeEnvironment.getApplication(), MediaFilterConfig.builder())
        return provider
    }

    /** Writes a solid-colour JPEG to Pictures/[folder]/[name] and adds it to the store, as the scanner does. */
    @JvmStatic
    fun putImage(folder: String, name: String, color: Int): Uri {
        val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "$folder/$name")
        file.parentFile!!.mkdirs()
        // A small 32 by 24 bitmap filled with one colour keeps each file quick to write and
        // decode.
        val bitmap = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        val values = ContentValues().apply { put(MediaStore.MediaColumns.DATA, file.path) }
        // Only the file path is given; if the provider refuses the row, insert returns null and
        // the !! throws here.
        return RuntimeEnvironment.getApplication().contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)!!
    }

    /** Runs the main looper until [done] holds (MediaManager rescans on its own thread after a change), at most 15 s. */
    @JvmStatic
    fun awaitMain(done: () -> Boolean): Boolean {
        val deadline = System.currentTimeMillis() + 15_000
        while (!done() && System.currentTimeMillis() < deadline) {
            // idleFor advances the looper's clock 50 ms and runs whatever falls due; the 20 ms
            // real sleep gives the background thread time to progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
        // The condition is checked once more after the loop, so a result that lands right at the
        // deadline still counts; if it is still false at 15 s, false is returned.
        return done()
    }

    /** Waits until MediaManager's all-images folder holds [count] images. */
    @JvmStatic
    fun awaitImages(count: Int): Boolean =
        awaitMain { MediaManager.getInstance().folders.first().contentCount == count }
}
