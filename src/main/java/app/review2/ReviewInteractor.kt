package app.review2

import app.review.DialogEvent
import n3.p_2
import x2.SingleCreator
import x2.SingleTransformer

class ReviewInteractor(
  private val transformer: SingleTransformer,
  private val reviewRepository: ReviewRepository
) {

  /**
   * In the shared-preferences repository this also records the event, so every evaluation changes
   * stored state.
   */
  private fun evaluateEvent(event: DialogEvent): ReviewDecision =
    reviewRepository.onEvent(event)

  fun observeEvent(event: DialogEvent): p_2<ReviewDecision> =
    SingleCreator.fromCallable { evaluateEvent(event) }
      .compose(transformer)

}
