/*
 * Wraps an ImageContent so it can travel in a Bundle: writeToParcel flattens its fields and
 * CREATOR rebuilds them.
 */
package com.dorvira.picnic.ui.photo.common.pager

import android.os.Parcel
import android.os.Parcelable
import app.gallery.ImageContent

/**
 * An ImageContent carried in fragment arguments.
 */
class ImageContentParcel private constructor(private val content: ImageContent) : Parcelable {

    fun toImageContent(): ImageContent = content

    override fun describeContents() = 0

    /**
     * createFromParcel reads the fields back in exactly this order, so adding or moving a field
     * means changing both.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(content) {
            dest.writeString(mediaId)
            // The source enum travels as its name and returns through valueOf, which throws for an
            // unknown name.
            dest.writeString(source.name)
            dest.writeString(bucketId)
            dest.writeString(path)
            dest.writeString(parentPath)
            dest.writeLong(modifiedDate)
            dest.writeLong(addedDate)
            dest.writeInt(orientation)
        }
    }

    companion object CREATOR : Parcelable.Creator<ImageContentParcel> {
        fun fromImageContent(content: ImageContent) = ImageContentParcel(content)

        /**
         * Each string is read with !!, so a null written for any of them throws here.
         */
        override fun createFromParcel(source: Parcel) = ImageContentParcel(
            ImageContent(
                source.readString()!!, ImageContent.ImageSource.valueOf(source.readString()!!),
                source.readString()!!, source.readString()!!, source.readString()!!,
                source.readLong(), source.readLong(), source.readInt()
            )
        )

        override fun newArray(size: Int): Array<ImageContentParcel?> = arrayOfNulls(size)
    }
}
