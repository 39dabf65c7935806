package com.dorvira.picnic.ui.home.camera

import app.domain.SkyInferenceUseCase
import app.review.ReviewDialogPresenter

/**
 * Holds both dependencies so every create() builds a new presenter sharing the same instances.
 */
class CameraPresenterFactory(
    eventDialogManager: ReviewDialogPresenter,
    getSkyBitmapInference: SkyInferenceUseCase
) {
    /** Shows dialogs on app events */
    private val eventDialogManager = eventDialogManager
    /** Sky inference passed on to the presenter */
    private val skyFilterManager = getSkyBitmapInference
    /** Provides a new CameraPresenter */
    fun create() = CameraPresenter(eventDialogManager, skyFilterManager)


}
