package sysavik

import app.domain.ImageClassifier

class PresenterFactory(private val getSkyPathInference: ImageClassifier) {
    /**
     * Each call builds a new presenter sharing the one classifier.
     */
    fun createPresenter(): CenterMenuPresenter = CenterMenuPresenter(getSkyPathInference)
}
