/*
 * Builds ThumbnailPresenter instances that all share one injected BucketLoader.
 */
package app.gallery

import app.domain.BucketLoader

class ThumbnailPresenterFactory(
        private val contentsUseCase: BucketLoader
) {

    fun createPresenter() = ThumbnailPresenter(contentsUseCase)
}
