/*
 * Loads the contents of one gallery folder and wraps the outcome in a result type rather than
 * throwing. The sky folder comes from stored classification rows, using the threshold and time
 * fixed at construction. Any other id is read from the media store.
 */
package app.domain

import app.gallery.ImageContent
import app.media.source.MediaSource
import app.thread.ThreadTransformer
import io.reactivex.rxjava3.core.Single
import repository.SkyInferenceRepository

/**
 * The images of one folder: a device bucket from the media store, or the sky folder from the rows
 * stored at or above the threshold up to the gallery's open time.
 */
class BucketLoader(
    private val mediaSource: MediaSource,
    private val inferenceRepository: SkyInferenceRepository,
    private val threshold: Float,
    private val nowSeconds: Long,
    private val threadTransformer: ThreadTransformer,
) {
    sealed class BucketResult {
        data class Success(val contents: List<ImageContent>) : BucketResult()
        data class Failure(val error: Throwable) : BucketResult()
    }

    /**
     * The work runs only when the Single is subscribed, on the transformer's threads; exceptions
     * arrive as a Failure value, not as an error signal.
     */
    fun loadBucketAsync(bucketId: String): Single<BucketResult> =
        Single.fromCallable { loadBucketBlocking(bucketId) }.compose(threadTransformer.single())

    /**
     * Can be called directly on a worker thread; it blocks until the source returns.
     */
    fun loadBucketBlocking(bucketId: String): BucketResult =
        try {
            BucketResult.Success(
                if (bucketId == "picnic_sky_folder_bucket") {
                    inferenceRepository.loadFolders(threshold, nowSeconds)
                } else {
                    mediaSource.loadBucketContents(bucketId)
                }
            )
        } catch (e: Exception) {
            // Catches Exception, so only throwables that are not exceptions escape.
            BucketResult.Failure(e)
        }
}
