/*
 * Holds the presenter's dependencies and builds a new CenterMenuPresenter on each call.
 */
package app.photo.center

import app.domain.BucketLoader
import app.domain.DeleteMediaUseCase
import app.domain.ImageClassifier
import app.review.ReviewDialogPresenter

class CenterMenuPresenterFactory(
        private val eventDialogManager: ReviewDialogPresenter,
        private val getImageContents: BucketLoader,
        private val getSkyPathInference: ImageClassifier,
        private val getRemoveInvalidInference: DeleteMediaUseCase
) {
    /**
     * The constructor takes the delete use case before the classifier, so the arguments are
     * reordered here.
     */
    fun createPresenter(): CenterMenuPresenter = CenterMenuPresenter(
            eventDialogManager,
            getImageContents,
            getRemoveInvalidInference,
            getSkyPathInference)
}
