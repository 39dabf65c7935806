package repository

import app.gallery2.ImageContent
import app.gallery2.ImageFolder
import app.gallery2.PicnicSkyInference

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
