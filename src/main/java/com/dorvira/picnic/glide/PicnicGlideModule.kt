/*
 * Configures Glide with a 100 MiB disk cache in a "cache" folder under the app's internal cache
 * directory and an in-memory LRU cache sized to one eighth of the heap limit. No extra components
 * are registered.
 */
package com.dorvira.picnic.glide

import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory
import android.content.Context
import com.bumptech.glide.module.GlideModule

class PicnicGlideModule : GlideModule {

    private val maxMemoryKb: Int = (Runtime.getRuntime().maxMemory() / 1024).toInt()
    /**
     * Kept in KB and multiplied back to bytes when the LRU cache is built. Example: a 256 MiB heap
     * limit gives 262144 KB, so 32768 KB, which is 33554432 bytes.
     */
    private val memoryCacheSize: Int = maxMemoryKb / 8 // 1/8 of the max memory

    override fun applyOptions(context: Context, builder: GlideBuilder) {
        builder.setDiskCache(InternalCacheDiskCacheFactory(context, "cache", DISK_CACHE_SIZE))
        .setMemoryCache(com.bumptech.glide.load.engine.cache.LruResourceCache(memoryCacheSize * 1024))

    }

    override fun registerComponents(context: Context, glide: Glide) {}

    companion object {
        private const val DISK_CACHE_SIZE = 100 * 1024 * 1024
    }

}
