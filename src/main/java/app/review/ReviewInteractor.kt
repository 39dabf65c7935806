/*
 * Evaluates a dialog event against the review repository lazily inside a Single, so the repository
 * call runs only on subscription, with the threading that the transformer applies.
 */
package app.review

import app.thread.ThreadTransformer
import io.reactivex.rxjava3.core.Single

class ReviewInteractor(
  private val transformer: ThreadTransformer,
  private val reviewRepository: ReviewRepository
) {

  private fun evaluateEvent(event: DialogEvent): ReviewDecision =
    reviewRepository.onEvent(event)

  fun observeEvent(event: DialogEvent): Single<ReviewDecision> =
    Single.fromCallable { evaluateEvent(event) }
      .compose(transformer.single())

}
