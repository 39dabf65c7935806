/*
 * Turns a MediaManager's folders and bucket contents into gallery ImageFolder and ImageContent
 * entities, tagging each one TOTAL when it belongs to the "self.bucket.total" bucket and ANDROID
 * otherwise. Each of the three loaders first calls MediaManager.getInstance() and discards the
 * result, then reads from the injected repository.
 */
package app.media

import app.gallery.ImageContent
import app.gallery.ImageFolder
import app.media.source.MediaSource
import com.dorvira.camera_common.media.service.MediaManager

class MediaListSource(
    private val mediaRepository: MediaManager
) : MediaSource {

    override fun loadBucketContents(bucketId: String): List<ImageContent> {
        MediaManager.getInstance()
        val imageSource =
            if (bucketId == "self.bucket.total") {
                ImageContent.ImageSource.TOTAL
            } else {
                ImageContent.ImageSource.ANDROID
            }

        return mediaRepository.getContentsAsList(bucketId).map { it.toEntity(imageSource) }
    }

    override fun loadFolders(): List<ImageFolder> {
        MediaManager.getInstance()
        return mediaRepository.getFolders().map {
            it.toFolderEntity(
                source =
                    if (it.bucketId == "self.bucket.total") {
                        ImageFolder.FolderSource.TOTAL
                    } else {
                        ImageFolder.FolderSource.ANDROID
                    }
            )
        }
    }

    override fun loadSortedContents(order: MediaSource.SortOrder): List<ImageContent> {
        MediaManager.getInstance()
        val totalContents =
            mediaRepository.getContentsAsList("self.bucket.total").map {
                it.toEntity(ImageContent.ImageSource.TOTAL)
            }
        return when (order) {
            MediaSource.SortOrder.MODIFIED_ASC -> {
                totalContents.sortedBy { it.modifiedDate }
            }

            MediaSource.SortOrder.MODIFIED_DESC -> {
                // Negating the date sorts newest first: dates 5 and 9 become -5 and -9, so 9 comes
                // first.
                totalContents.sortedBy { -it.modifiedDate }
            }

            else -> {
                totalContents
            }
        }
    }
}
