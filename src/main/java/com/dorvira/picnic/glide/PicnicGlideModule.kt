package com.dorvira.picnic.glide

import O.g
import O.h_2
import W.f
import android.content.Context
import k0.a_2

class PicnicGlideModule : a_2 {

    /**
     * Heap limit in KB: a 256 MB heap gives 262144, so memoryCacheSize becomes 32768 KB.
     */
    private val maxMemoryKb: Int = (Runtime.getRuntime().maxMemory() / 1024).toInt()
    private val memoryCacheSize: Int = maxMemoryKb / 8 // 1/8 of the max memory

    override fun a(context: Context, builder: h_2) {
        builder.b(f(context, "cache", DISK_CACHE_SIZE))
        .c(W.h_2(memoryCacheSize))

    }

    override fun b(context: Context, glide: g) {}

    companion object {
        /**
         * 100 * 1024 * 1024 = 104,857,600 bytes.
         */
        private const val DISK_CACHE_SIZE = 100 * 1024 * 1024
    }

}
