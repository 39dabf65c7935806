/*
 * Classifies a single gallery photo on demand. It runs the sky model on the file, stores the
 * probability, and labels the photo Positive or Negative against the threshold. Both the work and
 * its errors are deferred into one Single that never errors.
 */
package app.domain

import app.gallery.ImageContent
import app.gallery.PicnicSkyInference
import app.model.SkyModelLoader
import app.thread.ThreadTransformer
import io.reactivex.rxjava3.core.Single
import repository.SkyInferenceRepository

/** Classifies one photo of the gallery, stores its probability and labels it against the threshold. */
class ImageClassifier(
    private val modelLoader: SkyModelLoader,
    private val inferenceRepository: SkyInferenceRepository,
    private val threshold: Float,
    private val threadTransformer: ThreadTransformer,
) {
    enum class Label {
        Positive,
        Negative,
    }

    data class Request(val content: ImageContent)

    sealed class Result {
        data class Success(val label: Label) : Result()
        data class Failure(val e: Throwable) : Result()
    }

    /**
     * Nothing runs until subscription; any exception from classifying or saving becomes a Failure
     * value, and the cast widens the Single so that onErrorReturn can emit it.
     */
    fun execute(request: Request): Single<Result> =
        Single.fromCallable {
            val content = request.content
            val probability = modelLoader.classifyFile(content.path, exifOrientation(content.orientation))
            // The row is saved before the label is chosen, so it is stored whatever the label is.
            inferenceRepository.saveInference(PicnicSkyInference(content, probability))
            // A probability equal to the threshold counts as Positive, for example 0.5 against a
            // threshold of 0.5.
            Result.Success(if (threshold <= probability) Label.Positive else Label.Negative)
        }
            .cast(Result::class.java)
            .onErrorReturn(Result::Failure)
            .compose(threadTransformer.single())
}
