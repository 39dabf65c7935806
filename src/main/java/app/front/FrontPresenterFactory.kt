/*
 * Wraps the one injected review dialog presenter in a new FrontPresenter on every call, so each
 * presenter shares that same review presenter.
 */
package app.front

import app.review.ReviewDialogPresenter
import mvp.FrontPresenter

/**
 * Built per activity in the "front" scope; hands the front menu its presenter.
 */
class FrontPresenterFactory(private val reviewDialogPresenter: ReviewDialogPresenter) {
    fun providePresenter(): FrontPresenter = FrontPresenter(reviewDialogPresenter)
}
