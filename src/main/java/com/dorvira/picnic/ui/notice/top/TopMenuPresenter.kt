/*
 * Holds its view from attachView until onDestroy clears it; pause and resume do nothing, and no
 * other call reads the view.
 */
package com.dorvira.picnic.ui.notice.top

import mvp.BaseView

/**
 * Presenter of the notice screen's top bar: the bar only leads back, so it holds its view alone.
 */
class TopMenuPresenter {
    private var view: BaseView? = null

    fun attachView(view: BaseView) {
        this.view = view
    }

    fun onPause() = Unit

    fun onResume() = Unit

    fun onDestroy() {
        view = null
    }
}
