/*
 * Builds image cache keys from URIs, adding a configuration hash for Android resource URIs.
 */
package app.imagekey

import android.content.ContentResolver
import android.net.Uri
import app.request.ImageRequest
import app.config.ConfigHasher

class ResourceUriKeyer : KeyFactory {

    override fun getCacheKey(data: Any, options: ImageRequest): String {
        val uri = data as Uri
        return buildCacheKey(uri, options)
    }

    fun buildCacheKey(uri: Uri, options:  ImageRequest): String {
        // Resources can resolve differently per configuration, such as density or night mode, so
        // their keys include it.
        return if (uri.scheme == ContentResolver.SCHEME_ANDROID_RESOURCE) {
            val configHash = ConfigHasher.hash(options.context.resources.configuration)
            uri.toString() + "-" + configHash
        } else {
            uri.toString()
        }
    }
}
