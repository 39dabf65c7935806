/*
 * The container supplies the classifier; the fragment calls createPresenter when it needs a
 * presenter.
 */
package com.dorvira.picnic.ui.photo.share

import app.domain.ImageClassifier

class SharePagerPresenterFactory(private val getSkyPathInference: ImageClassifier) {
    /**
     * Each call builds a new presenter sharing the one classifier.
     */
    fun createPresenter(): SharePagerPresenter = SharePagerPresenter(getSkyPathInference)
}
