/*
 * Keeps small RGB_565 thumbnails of filter asset images in memory, keyed by filter nickname.
 * getBitmap finds nothing until cacheThumbnails has run. For each filter, cacheThumbnails loads
 * the asset named by the thumbnail plus .jpg, picks a power-of-two sample size from its bounds,
 * decodes and stores it, and then logs the total megabytes held and the seconds spent.
 */
package app.glide

import android.content.Context
import android.graphics.Bitmap
import android.util.Size
import app.bitmap.BitmapDecoder
import app.util.Logger2
import com.bumptech.glide.util.Util
import com.dorvira.picnic.App
import com.dorvira.picnic.model.filter.Filter
import java.io.IOException

object ThumbnailCache {

    private val TAG = ThumbnailCache::class.java.simpleName

    /**
     * Only cacheThumbnails fills this map: a later filter with the same nickname replaces the
     * earlier bitmap, and a decode that returns null adds no entry.
     */
    private val bitmaps: MutableMap<String, Bitmap> = mutableMapOf()
    private val thumbnailSize = Size(160, 160)

    /**
     * 썸네일 크기(160x160)에 맞춘 샘플 크기로 에셋 이미지를 디코딩합니다.
     */
    private fun decodeThumbnail(fileName: String, context: Context): Bitmap? {
        val info = try {
            BitmapDecoder.readAssetOptions(context, fileName)
        } catch (e: IOException) {
            null
        }
        // When the bounds read throws, info stays null and is passed to decodeAsset as is, without
        // the sample size or the RGB_565 config.
        info?.apply {
            inSampleSize = calculateSampleSize(fileName, context)
            inPreferredConfig = Bitmap.Config.RGB_565
            inJustDecodeBounds = false
        }
        return BitmapDecoder.decodeAsset(App.getAppContext(), fileName, info)
    }

    /**
     * 가로나 세로가 썸네일 크기 이하가 될 때까지 2배씩 늘린 샘플 크기를 구합니다.
     */
    private fun calculateSampleSize(fileName: String, context: Context): Int {
        val info = try {
            BitmapDecoder.readAssetOptions(context, fileName)
        } catch (e: IOException) {
            null
        }
        var sampleSize = 1
        info?.let {
            var width = it.outWidth
            var height = it.outHeight
            // The loop stops as soon as either side fits: a 1000x600 asset becomes 500x300 at 2,
            // then 250x150 at 4, where the height is within 160, so 4 is returned.
            while (width > thumbnailSize.width && height > thumbnailSize.height) {
                sampleSize *= 2
                width = it.outWidth / sampleSize
                height = it.outHeight / sampleSize
            }
        }
        return sampleSize
    }

    fun getBitmap(nickName: String): Bitmap? {
        return bitmaps[nickName]
    }

    fun cacheThumbnails(context: Context, filters: List<Filter>) {
        val startTime = System.currentTimeMillis()
        var totalMemoryBitmap = 0
        
        filters.forEach { filter ->
            val fileName = filter.thumbnail + ".jpg"
            val bitmap = decodeThumbnail(fileName, context)
            bitmap?.let {
                bitmaps[filter.nickname] = it
            }
            bitmap?.let {
                // These are byte sizes, and the log below divides their sum by 1024 twice to
                // report megabytes.
                totalMemoryBitmap += Util.getBitmapByteSize(it)
            }
        }
        val base = 1024F
        Logger2.warn(TAG, "memory-cached filter thumbnail is ${totalMemoryBitmap / base / base}MB total.")
        Logger2.warn(TAG, "caching time consumed ${(System.currentTimeMillis() - startTime) / 1000F}sec.")
    }

}
