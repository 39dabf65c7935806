/*
 * Offers three reads: all folders, the contents of one bucket by id, or all contents sorted by
 * modified date in either direction.
 */
package app.media.source

import app.gallery.ImageContent
import app.gallery.ImageFolder

/** The device's images and folders, as the gallery and the sky pipeline read them. */
interface MediaSource {
    enum class SortOrder {
        MODIFIED_ASC,
        MODIFIED_DESC,
    }

    fun loadBucketContents(bucketId: String): List<ImageContent>

    fun loadFolders(): List<ImageFolder>

    fun loadSortedContents(order: MediaSource.SortOrder): List<ImageContent>
}
