/*
 * Summarizes one image folder: its source, bucket, name and path, the path of its first image, and
 * its image count.
 */
package app.gallery

data class ImageFolder(
    val source: FolderSource,
    val bucketId: String,
    val folderName: String,
    val folderPath: String,
    val firstContentImagePath: String,
    val contentCount: Int,
) {
    enum class FolderSource {
        INFERENCE,
        TOTAL,
        ANDROID,
        ERROR,
    }

    companion object
}
