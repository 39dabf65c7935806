/*
 * Builds the folder list for display, emitted once as a Success list or as a Failure carrying the
 * error. The inferred sky folder comes first, if it has any content, followed by the device's
 * media folders.
 */
package app.domain

import app.gallery.ImageFolder
import app.media.source.MediaSource
import app.thread.ThreadTransformer
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import repository.SkyInferenceRepository

class FolderListUseCase(
    private val androidMediaRepository: MediaSource,
    private val inferenceRepository: SkyInferenceRepository,
    private val threshold: Float,
    private val nowSeconds: Long,
    private val threadTransformer: ThreadTransformer,
) {
    sealed class FolderResult {
        data class Success(val folders: MutableList<ImageFolder>) : FolderResult()
        data class Failure(val e: Throwable) : FolderResult()
    }

    // The inferred folder is only listed when it has content, and comes before the media folders.
    fun folders(): Single<FolderResult> =
        Observable.concat(
            Observable.defer {
                val skyFolder = inferenceRepository.getFolderResult(threshold, nowSeconds)
                Observable.fromIterable(
                    if (skyFolder.contentCount == 0) {
                        emptyList()
                    } else {
                        listOf(skyFolder)
                    },
                )
            },
            Observable.defer { Observable.fromIterable(androidMediaRepository.loadFolders()) },
        ).toList()
            .map(FolderResult::Success)
            .cast(FolderResult::class.java)
            .onErrorReturn(FolderResult::Failure)
            .compose(threadTransformer.single())
}
