/*
 * Adds scrolling, progress, panel and back navigation calls to the shared feedback view, for the
 * thumbnail presenter to drive.
 */
package app.gallery

import app.base.FeedbackView

/** What ThumbnailPresenter asks of the gallery screen. */
interface ThumbnailView : FeedbackView {
    fun scrollToPosition(position: Int, smooth: Boolean)
    fun showLoading()
    fun hideProgress()
    fun ensureAttached()
    fun hideThumbnailPanel()
    fun navigateBack()
}
