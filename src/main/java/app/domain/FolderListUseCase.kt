package app.domain

import app.gallery2.ImageFolder
import repository.AndroidMediaRepository
import repository.SkyInferenceRepository
import rx.SingleThreadTransformer

/**
 * Combines the inferred sky folder with the device media folders into a single result.
 */
class FolderListUseCase(
    private val androidMediaRepository: AndroidMediaRepository,
    private val inferenceRepository: SkyInferenceRepository,
    private val threshold: Float,
    private val timeoutMillis: Long,
    private val threadTransformer: SingleThreadTransformer,
) {
    /**
     * Errors are delivered as a Failure value, so callers handle both outcomes through one type.
     */
    sealed class FolderResult {
        data class Success(val folders: MutableList<ImageFolder>) : FolderResult()
        data class Failure(val e: Throwable) : FolderResult()
    }

    // The inferred folder is only listed when it has content, and comes before the media folders.
    fun folders(): n3.p_2<FolderResult> =
        n3.k_2.k(
            n3.k_2.q {
                val skyAccumulator = inferenceRepository.inferFolder(threshold, timeoutMillis)
                n3.k_2.O(
                    if (skyAccumulator.contentCount == 0) {
                        emptyList()
                    } else {
                        listOf(skyAccumulator)
                    },
                )
            },
            n3.k_2.q { n3.k_2.O(androidMediaRepository.allFolders()) },
        ).h0()
            .l(FolderResult::Success)
            .d(FolderResult::class.java)
            .n(FolderResult::Failure)
            .e(threadTransformer)
}
