/*
 * Removes stored inference folders whose media no longer exists on the device, as one Completable.
 * Device media is loaded newest-modified first and matched against every stored folder by mediaId
 * through missingFrom. Each unmatched entry is then removed. The work runs only on subscription,
 * with threading set by the transformer.
 */
package app.domain

import app.media.source.MediaSource
import app.sorting.missingFrom
import app.thread.DeleteThreadTransformer
import io.reactivex.rxjava3.core.Completable
import repository.SkyInferenceRepository

class DeleteMediaUseCase(
    private val androidMediaRepository: MediaSource,
    private val inferenceRepository: SkyInferenceRepository,
    private val threshold: Float,
    private val threadTransformer: DeleteThreadTransformer,
) {
    fun deleteMedia(): Completable =
        Completable.fromAction({
            val mediaContents =
                androidMediaRepository
                    .loadSortedContents(MediaSource.SortOrder.MODIFIED_DESC)
            val deleted =
                missingFrom(mediaContents, inferenceRepository.loadFolders(threshold, Long.MAX_VALUE)) { it.mediaId }
            for (imageContent in deleted) {
                inferenceRepository.removeFolder(imageContent)
            }
        }).compose(threadTransformer.completable())
}
