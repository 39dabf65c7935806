/*
 * Filter holds one filter as Gson reads it: its type, names per language, sky and image mix
 * weights, thumbnail and operations. The mix weights and thumbnail can be changed in place.
 */
package com.dorvira.picnic.model.filter

import com.google.gson.annotations.SerializedName

data class Filter(
    val type: Type,
    val name: Name,
    val nickname: String,
    @SerializedName("sky_mix") var skyMix: Float,
    @SerializedName("image_mix") var imageMix: Float,
    var thumbnail: String,
    val operation: List<Operation>,
) {
    /**
     * This is declared in the class body, so equals, hashCode and the generated copy skip it, and
     * copy() below always leaves it false.
     */
    var isLocked: Boolean = false

    data class Name(
        val ko: String = "",
        val en: String = "",
        val ja: String = "",
        val th: String = "",
        val vi: String = "",
        val ch: String = "",
        val tw: String = "",
    )

    @Suppress("EnumEntryName")
    enum class Type {
        @SerializedName("Original") Original,
        @SerializedName("Sky") Sky,
        @SerializedName("Tint") Tint;

        val isOriginal: Boolean get() = this == Original

        val isSky: Boolean get() = this == Sky
    }

    /**
     * Each Operation is copied into a new list, while name and the strings are shared with the
     * source filter.
     */
    fun copy(): Filter =
        Filter(
            type,
            name,
            nickname,
            skyMix,
            imageMix,
            thumbnail,
            operation.map { it.copy() }
        )
}
