/*
 * Resolves a string resource through the view's context and tells the view to load the result.
 */
package app.webview

import androidx.annotation.StringRes
import app.base.BasePresenter

/** Turns the page's string resource into the url the view loads. */
class WebPagePresenter : BasePresenter<WebPageView>() {

    fun loadUrlRes(@StringRes urlResId: Int) {
        view.loadHostUrl(view.hostContext.getString(urlResId))
    }
}
