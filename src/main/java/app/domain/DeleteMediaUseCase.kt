package app.domain

import repository.AndroidMediaRepository
import repository.SkyInferenceRepository
import rx.CompletableThreadTransformer
import app.sorting.ListMerge

class DeleteMediaUseCase(
    private val androidMediaRepository: AndroidMediaRepository,
    private val inferenceRepository: SkyInferenceRepository,
    private val threshold: Float,
    private val threadTransformer: CompletableThreadTransformer,
) {
    fun deleteMedia(): n3.a_2 =
        n3.a_2.i({
            val mediaInImagePath =
                androidMediaRepository
                    .images()
            val deleted =
                ListMerge
                    .mergeSorted(mediaInImagePath, inferenceRepository.inferSkies()) { it.mediaId }
            // Each removal runs in turn; an exception stops the loop, and earlier removals stay
            // done.
            for (imageContent in deleted) {
                inferenceRepository.remove(imageContent)
            }
        }).f(threadTransformer)
}
