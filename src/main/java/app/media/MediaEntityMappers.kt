/*
 * Converts media service records into the gallery's ImageFolder and ImageContent by copying their
 * fields. An EMPTY or ERROR tag overrides the source the caller asked for. errorEntity builds a
 * ready error item, and millisToSeconds converts timestamps.
 */
package app.media

import app.gallery.ImageContent
import app.gallery.ImageFolder
import com.dorvira.camera_common.media.service.MediaContent
import com.dorvira.camera_common.media.service.MediaFolder
import com.dorvira.camera_common.media.service.MediaTags

fun MediaFolder.toFolderEntity(source: ImageFolder.FolderSource): ImageFolder {
    // An EMPTY or ERROR tag replaces the caller's source with FolderSource.ERROR. Any other tag
    // keeps the given source.
    val folderSource = if (this.tag == MediaTags.FolderTag.EMPTY || this.tag == MediaTags.FolderTag.ERROR) {
        ImageFolder.FolderSource.ERROR
    } else {
        source
    }
    // A folder with no first image path gets the fixed text "self.empty" in that place.
    return ImageFolder(
        folderSource,
        this.bucketId,
        this.name,
        this.path,
        this.firstImagePath ?: "self.empty",
        this.contentCount
    )
}

fun MediaContent.toEntity(source: ImageContent.ImageSource): ImageContent {
    // Same rule as for folders: an EMPTY or ERROR tag forces ImageSource.ERROR.
    val imageSource = if (this.tag == MediaTags.ContentTag.EMPTY || this.tag == MediaTags.ContentTag.ERROR) {
        ImageContent.ImageSource.ERROR
    } else {
        source
    }
    // The fields are passed by position, so their order must match ImageContent's constructor.
    return ImageContent(
        this.id,
        imageSource,
        this.bucketId,
        this.path,
        this.parentPath,
        this.modifiedDate,
        this.addedDate,
        this.orientation,
    )
}

/**
 * The template carries the ERROR tag, so the source is ERROR on both paths.
 */
fun errorEntity() = MediaContent.create(MediaTags.ContentTag.ERROR).toEntity(ImageContent.ImageSource.ERROR)

/**
 * Negative values also truncate toward zero, so -1999 gives -1.
 */
fun millisToSeconds(millis: Long): Long {
    // Integer division truncates, so 1999 ms becomes 1 s.
    return millis / 1000
}
