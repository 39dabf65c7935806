/*
 * Describes one gallery image with its source, folder path, dates and orientation.
 */
package app.gallery

data class ImageContent(
    val mediaId: String,
    val source: ImageSource,
    val bucketId: String,
    val path: String,
    val parentPath: String,
    val modifiedDate: Long,
    val addedDate: Long,
    val orientation: Int,
) {
    /**
     * Enum name joined to the id, e.g. ANDROID_42 for mediaId 42.
     */
    val key = "${source}_${mediaId}"

    enum class ImageSource {
        INFERENCE,
        TOTAL,
        ANDROID,
        ERROR,
    }
}
