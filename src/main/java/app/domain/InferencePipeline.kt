/*
 * Runs a catch-up pass of the sky model over the media store. It reads every stored row, leaves
 * out images that already have one, and classifies the rest, newest first. A row is saved for each
 * success. The count of successes is emitted on the inference transformer's threads.
 */
package app.domain

import android.util.Log
import app.gallery.PicnicSkyInference
import app.media.source.MediaSource
import app.model.SkyModelLoader
import app.sorting.missingFrom
import app.thread.InferenceThreadTransformer
import io.reactivex.rxjava3.core.Single
import repository.SkyInferenceRepository

/**
 * Classifies every image of the media store that has no stored probability yet, newest first, and
 * stores one row per image with its probability.
 */
class InferencePipeline(
    private val modelLoader: SkyModelLoader,
    private val mediaSource: MediaSource,
    private val inferenceRepository: SkyInferenceRepository,
    private val threadTransformer: InferenceThreadTransformer,
) {
    /** Emits how many images were classified; an image that cannot be decoded is skipped. */
    fun run(): Single<Int> =
        Single.fromCallable {
            // Threshold 0 and the largest time ask for every stored row whatever its probability
            // or time, so that all known images are left out.
            val known = inferenceRepository.loadFolders(0f, Long.MAX_VALUE)
            val images = mediaSource.loadSortedContents(MediaSource.SortOrder.MODIFIED_DESC)
            // Images are matched to rows by mediaId alone, and the result is sorted by date again
            // so the newest come first whatever order missingFrom returns.
            val fresh = missingFrom(known, images) { it.mediaId }.sortedByDescending { it.modifiedDate }
            // count keeps only successes; a failed image gets no row, so the next run tries it
            // again. An exception from saveInference is outside runCatching and fails the whole
            // Single.
            fresh.count { image ->
                runCatching { modelLoader.classifyFile(image.path, exifOrientation(image.orientation)) }
                    .onSuccess { inferenceRepository.saveInference(PicnicSkyInference(image, it)) }
                    .onFailure { Log.w("InferencePipeline", "skipped ${image.path}", it) }
                    .isSuccess
            }
        }.compose(threadTransformer.single())
}
