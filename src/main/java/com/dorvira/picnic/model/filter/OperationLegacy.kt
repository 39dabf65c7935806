/*
 * Holds the older operation shape: a blend type, an optional mix type and inputs, and a mix
 * weight. The SerializedName tags map JSON enum strings onto the entries.
 */
package com.dorvira.picnic.model.filter

import com.google.gson.annotations.SerializedName

data class OperationLegacy(
    val type: Type,
    val name: String,
    var mixType: MixType?,
    val id: Int,
    var inputs: List<Int>?,
    var mix: Float,
) {
    @Suppress("EnumEntryName")
    enum class Type {
        @SerializedName("MixBlend") MixBlend,
        @SerializedName("Blend") Blend,
        @SerializedName("Filter") Filter,
        @SerializedName("Sky") Sky,
        @SerializedName("Image") Image
    }

    @Suppress("EnumEntryName")
    enum class MixType {
        /**
         * The lowercase JSON values map onto these capitalized entries.
         */
        @SerializedName("normal") Normal,
        @SerializedName("sky") Sky,
        @SerializedName("image") Image
    }
}
