/*
 * The presenter gives the page the address it should load.
 */
package com.dorvira.picnic.ui.notice.center

/**
 * The notice page, as seen by [CenterMenuPresenter].
 */
interface CenterMenuView {
    fun loadHostUrl(hostUrl: String)
}
