/*
 * Supplies one factory that creates a MediaContent tagged ERROR and converts it into an entity
 * whose image source is ERROR.
 */
package app.media

import app.gallery.ImageContent
import com.dorvira.camera_common.media.service.MediaContent
import com.dorvira.camera_common.media.service.MediaTags

abstract class MediaEntityFactories {
    companion object Factory {
        fun createErrorEntity() = MediaContent.create(MediaTags.ContentTag.ERROR)
            .toEntity(ImageContent.ImageSource.ERROR)
    }
}
