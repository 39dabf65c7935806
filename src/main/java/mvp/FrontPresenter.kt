/*
 * Holds an optional front view between attach and detach, and sends one analytics event per menu
 * action through the application context. None of the tracking methods read the view.
 */
package mvp

import app.analytics.FrontMenuEvent
import app.review.ReviewDialogPresenter
import com.dorvira.picnic.App

/**
 * Logs what the user does on the front menu; the review prompt's subscriptions end with the view.
 */
class FrontPresenter(private val reviewDialogPresenter: ReviewDialogPresenter) {
    private var view: FrontView? = null

    fun attachView(view: FrontView) {
        this.view = view
    }

    /**
     * Detaching also clears the review-dialog presenter, so its work ends together with the view.
     */
    fun detachView() {
        view = null
        reviewDialogPresenter.clear()
    }

    fun onHomeClicked() = FrontMenuEvent.trackCameraOpen(App.getAppContext())

    fun onGalleryClicked() = FrontMenuEvent.trackGalleryOpen(App.getAppContext())

    fun onSettingClicked() = FrontMenuEvent.trackFrontPreferences(App.getAppContext())

    fun onApplicationForeground() = FrontMenuEvent.trackFrontView(App.getAppContext())

    /**
     * Going to the background sends no event.
     */
    fun onApplicationBackground() = Unit
}
