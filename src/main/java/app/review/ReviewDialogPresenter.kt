/*
 * Turns dialog events into a review prompt. handleEvent subscribes to the interactor's stream for
 * an event, and a SHOW decision fires the review-view shortcut and shows the review dialog. The
 * dialog's buttons fire agree-on or agree-off shortcuts and report ACCEPT_DIALOG or CANCEL_DIALOG
 * back to the interactor; accepting also opens the rate-app destination first. Every subscription
 * goes into one CompositeDisposable, which clear() empties.
 */
package app.review

import android.app.Activity
import app.analytics.ReviewShortcut
import app.lifecycle.Clearable
import app.navigation.intents.Destination
import app.navigation.intents.IntentLauncher
import app.navigation.intents.PhotoDialogType
import app.rx.SafeSubscriber
import io.reactivex.rxjava3.disposables.CompositeDisposable

class ReviewDialogPresenter(private val activity: Activity,
                            private val reviewInteractor: ReviewInteractor) :
        Clearable {
    private val disposables: CompositeDisposable = CompositeDisposable()

    /**
     * Stream errors go to ignoreError and are dropped, and each emitted ReviewDecision is passed
     * to onReviewEvent.
     */
    fun handleEvent(event: DialogEvent) {
        disposables.add(SafeSubscriber
                .subscribeBy(reviewInteractor
                        .observeEvent(event),
                        onError = Companion::ignoreError,
                        onNext = { onReviewEvent(it) }))
    }

    private fun subscribeCancelDialog() {
        // Subscribed with no handlers, so the interactor is told about CANCEL_DIALOG but nothing
        // it emits is used here.
        disposables.add(reviewInteractor
                .observeEvent(DialogEvent.CANCEL_DIALOG)
                .subscribe())
    }

    private fun subscribeAcceptDialog() {
        // The rate-app screen is launched before ACCEPT_DIALOG is reported to the interactor.
        IntentLauncher.launch(activity, Destination.RateAppDestination)
        disposables.add(reviewInteractor
                .observeEvent(DialogEvent.ACCEPT_DIALOG)
                .subscribe())
    }

    private fun onReviewEvent(decision: ReviewDecision) {
        // Only SHOW opens the dialog, and every other decision is ignored.
        when (decision) {
            ReviewDecision.SHOW -> {
                ReviewShortcut.launchReviewView(activity)
                PhotoDialogType.VIRAL_REVIEW_PICNIC.showDefault(activity,
                        onPositive = { onAcceptClicked() },
                        onNegative = { onCancelClicked() })
            }
            else -> {
            }
        }
    }

    private fun onCancelClicked() {
        ReviewShortcut.launchReviewAgreeOff(activity)
        subscribeCancelDialog()
    }

    private fun onAcceptClicked() {
        ReviewShortcut.launchReviewAgreeOn(activity)
        subscribeAcceptDialog()
    }

    override fun clear() {
        // Unlike dispose, clear leaves the container usable, so handleEvent still works after this
        // call.
        disposables.clear()
    }

    companion object {
        private fun ignoreError(it: Throwable) {
        }
    }
}
