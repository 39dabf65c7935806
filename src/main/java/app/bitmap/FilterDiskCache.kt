/*
 * Keeps one on-disk JPEG cache of decoded bitmaps under the app cache directory, keyed by a hash
 * of the file path. Reads run on the caller's thread and decode the stored file; writes are queued
 * on a thread pool and committed through a DiskLruCache editor. If the cache fails to open, reads
 * return null and writes do nothing.
 */
package app.bitmap

import android.content.Context
import android.graphics.Bitmap
import app.util.Logger2
import com.bumptech.glide.disklrucache.DiskLruCache
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class FilterDiskCache private constructor(context: Context) {

    companion object {

        private val TAG = FilterDiskCache::class.java.name

        @Volatile
        private var instance: FilterDiskCache? = null

        /**
         * The volatile field lets the fast path skip the lock, and the second check inside the
         * lock keeps two racing callers from building two caches.
         */
        fun getInstance(context: Context): FilterDiskCache {
            return instance ?: synchronized(this) {
                val inst = instance ?: FilterDiskCache(context)
                instance = inst

                inst
            }
        }
    }

    private val executor: ExecutorService = Executors.newCachedThreadPool()
    private var diskLruCache: DiskLruCache? = null

    /**
     * Opens with app version 63, one file per entry and a 10 MiB limit; changing the version
     * discards existing entries on the next open.
     */
    init {
        try {
            diskLruCache = DiskLruCache.open(
                getCacheDirectory(context),
                63,
                1,
                10 * 1024 * 1024L
            )
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Hex of String.hashCode gives lowercase keys that fit DiskLruCache's key rules, but two paths
     * with equal hashes share one entry.
     */
    private fun hashKey(key: String): String {
        return Integer.toHexString(key.hashCode())
    }

    private fun getCacheDirectory(context: Context): File {
        return File(context.cacheDir, "filter_cache")
    }

    private fun putBitmapInternal(key: String, bitmap: Bitmap, filePath: String) {
        var editor: DiskLruCache.Editor? = null

        try {
            editor = diskLruCache?.edit(key)
            // edit returns null while another edit of the same key is open, or with no cache; this
            // write is then skipped.
            if (editor == null) {
                return
            }

            if (writeBitmapToFile(bitmap, editor)) {
                diskLruCache?.flush()
                editor.commit()
                Logger2.verbose(TAG, "putBitmap: making cache for $filePath is succeed")
            } else {
                editor.abort()
                Logger2.warn(TAG, "putBitmap: making cache for $filePath is failed")
            }
        } catch (e: Exception) {
            Logger2.error(TAG, "putBitmap: caching failed for $filePath", e)
            try {
                editor?.abort()
            } catch (e1: IOException) {
                // abort failure is ignored
            }
        }
    }

    /**
     * Returns the result of compress at JPEG quality 90, or false on any exception; the stream is
     * closed either way before the editor commits or aborts.
     */
    private fun writeBitmapToFile(bitmap: Bitmap, editor: DiskLruCache.Editor): Boolean {
        var os: OutputStream? = null

        try {
            os = FileOutputStream(editor.getFile(0))
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os)
        } catch (e: Exception) {
            Logger2.verbose(TAG, "writeBitmapToFile: ${e.message}")
            e.printStackTrace()
        } finally {
            if (os != null) {
                try {
                    os.close()
                } catch (e: IOException) {
                    Logger2.debug(TAG, "writeBitmapToFile: os closing failed")
                }
            }
        }

        return false
    }

    fun getBitmap(filePath: String): Bitmap? {
        val key = hashKey(filePath)

        try {
            // get returns null on a miss; a hit is decoded at full size, and read errors give
            // null.
            val snapshot: DiskLruCache.Value? = diskLruCache?.get(key)
            snapshot?.let {
                val file = it.getFile(0)
                val ops = BitmapDecoder.readFileOptions(file.path)
                ops.inJustDecodeBounds = false

                return BitmapDecoder.decodeFile(file.path, ops)
            }
        } catch (e: IOException) {
        } catch (e: NullPointerException) {
        }


        return null
    }

    /**
     * The bitmap is compressed later on a pool thread, so the caller must not recycle it until the
     * write has run.
     */
    fun putBitmap(bitmap: Bitmap, filePath: String) {
        val key = hashKey(filePath)

        executor.execute { putBitmapInternal(key, bitmap, filePath) }
    }
}
