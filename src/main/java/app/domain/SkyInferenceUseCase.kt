/*
 * Classifies a bitmap with the sky model and labels the result by comparing its probability to a
 * fixed threshold. A request flows through a Single: the model runs inside map, the outcome is
 * wrapped as Success or Failure, and the transformer sets the threading.
 */
package app.domain

import android.graphics.Bitmap
import app.gallery.PicnicSkyInference
import app.model.SkyModelLoader
import app.thread.ThreadTransformer
import io.reactivex.rxjava3.core.Single

class SkyInferenceUseCase(
    private val modelLoader: SkyModelLoader,
    private val threshold: Float,
    private val threadTransformer: ThreadTransformer,
) {
    enum class InferenceLabel {
        Positive,
        Negative,
    }

    data class InferenceRequest(
        val targetBitmap: Bitmap,
        val exifOrientation: Int,
    )

    sealed class InferenceResult {
        data class Success(
            val skyInference: PicnicSkyInference,
            val result: InferenceLabel,
        ) : InferenceResult()

        data class Failure(val e: Throwable) : InferenceResult()
    }

    fun classify(request: InferenceRequest): Single<InferenceResult> =
        Single.just(request)
            .map {
                // Running the model inside map lets any exception it throws become a Failure below
                // rather than an error signal.
                val probability =
                    modelLoader.classify(
                        request.targetBitmap,
                        request.exifOrientation,
                    )
                InferenceResult.Success(
                    skyInference = PicnicSkyInference(null, probability),
                    result = if (threshold <= probability) InferenceLabel.Positive else InferenceLabel.Negative,
                )
            }
            .cast(InferenceResult::class.java)
            .onErrorReturn(InferenceResult::Failure)
            .compose(threadTransformer.single())
}
