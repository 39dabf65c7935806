package app.domain

import android.graphics.Bitmap
import gallery.SkyInference
import inference.InferenceService
import rx.SingleThreadTransformer

class SkyInferenceUseCase(
    private val inferenceService: InferenceService,
    private val threshold: Float,
    private val threadTransformer: SingleThreadTransformer,
) {
    enum class InferenceLabel {
        Positive,
        Negative,
    }

    /**
     * exifOrientation is passed to the inference service unchanged.
     */
    data class Request(
        val targetBitmap: Bitmap,
        val exifOrientation: Int,
    )

    sealed class InferenceResult {
        data class Success(
            val skyInference: SkyInference,
            val result: InferenceLabel,
        ) : InferenceResult()

        /**
         * Any Throwable raised during inference is delivered as a Failure value.
         */
        data class Failure(val e: Throwable) : InferenceResult()
    }

    fun classify(request: Request): n3.p_2<InferenceResult> =
        n3.p_2.k(request)
            .l {
                val probability =
                    inferenceService.probability(
                        request.targetBitmap,
                        request.exifOrientation,
                    )
                InferenceResult.Success(
                    skyInference = SkyInference(null, probability),
                    result = if (threshold <= probability) InferenceLabel.Positive else InferenceLabel.Negative,
                )
            }
            .d(InferenceResult::class.java)
            .n(InferenceResult::Failure)
            .e(threadTransformer)
}
