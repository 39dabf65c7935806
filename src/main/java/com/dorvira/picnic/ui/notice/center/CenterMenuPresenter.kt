package com.dorvira.picnic.ui.notice.center

import com.dorvira.picnic.App
import com.dorvira.picnic.R

/**
 * Gives the notice page the address of the notice in the user's language.
 */
class CenterMenuPresenter {
    private var view: CenterMenuView? = null

    fun attachView(view: CenterMenuView) {
        this.view = view
    }

    fun requestHostUrl(language: String) {
        view?.loadHostUrl(App.getAppContext().getString(R.string.url_notice, language))
    }

    fun onPause() = Unit

    fun onResume() = Unit

    fun onDestroy() {
        view = null
    }
}
