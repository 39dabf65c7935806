/*
 * Holds the view for a screen with nothing to load: the view is set by attachView and cleared by
 * detachView, and both lifecycle hooks do nothing.
 */
package app.feedback

import app.base.FeedbackView

/**
 * Presenter of [DismissibleFragment]: the screen has nothing to load, only its view to hold.
 */
class DismissPresenter {
    private var view: FeedbackView? = null

    fun attachView(view: FeedbackView) {
        this.view = view
    }

    fun detachView() {
        view = null
    }

    fun onAttached() = Unit

    fun onDestroy() = Unit
}
