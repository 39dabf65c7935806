/*
 * Describes one step of a filter as Gson reads it. The nullable raw fields are hidden behind
 * non-null getters that fill in defaults.
 */
package com.dorvira.picnic.model.filter

import com.google.gson.annotations.SerializedName

data class Operation(
    val id: Int,
    val type: Type,
    val name: String,
    @SerializedName("intensity") private val _intensity: Float?,
    @SerializedName("owner") private val _owner: Owner?,
    @SerializedName("inputs") private val _inputs: List<Int>?,
    @SerializedName("extra") private val _extra: Int?,
) {
    /**
     * A missing value gives -1 intensity, Owner.None, an empty input list or extra 0.
     */
    val intensity: Float get() = _intensity ?: -1f
    val owner: Owner get() = _owner ?: Owner.None
    val inputs: List<Int> get() = _inputs ?: emptyList()
    val extra: Int get() = _extra ?: 0

    /**
     * Infix and binds tighter than ==, so this is (extra and 1) == 1. For example, extra 3 gives
     * true and extra 2 gives false.
     */
    fun isFullBitmap(): Boolean = extra and EXTRA_FULL_BITMAP == EXTRA_FULL_BITMAP

    @Suppress("EnumEntryName")
    enum class Type {
        @SerializedName("mix") Mix,
        @SerializedName("intensity_mix") IntensityMix,
        @SerializedName("single") Single,
        @SerializedName("bitmap") Bitmap;
    }

    @Suppress("EnumEntryName")
    enum class Owner {
        @SerializedName("sky") Sky,
        @SerializedName("image") Image,
        @SerializedName("none") None;
    }

    companion object {
        const val EXTRA_FULL_BITMAP = 1
    }
}
