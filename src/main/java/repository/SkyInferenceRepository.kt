/*
 * A storage contract for sky inference results. It saves one result, removes a folder's rows, and
 * reads rows or a folder summary filtered by the same two thresholds.
 */
package repository

import app.gallery.ImageContent
import app.gallery.ImageFolder
import app.gallery.PicnicSkyInference

/**
 * The stored sky probabilities. probability is the lowest probability a row must have, and
 * registeredTime (epoch seconds) the latest time it may have been stored at.
 */
interface SkyInferenceRepository {
    fun loadFolders(probability: Float, registeredTime: Long): List<ImageContent>

    fun saveInference(inference: PicnicSkyInference)

    fun removeFolder(folder: ImageContent)

    fun getFolderResult(probability: Float, registeredTime: Long): ImageFolder
}
