/*
 * The web screen's view contract: load a given url.
 */
package app.webview

import app.base.FeedbackView

interface WebPageView : FeedbackView {
    fun loadHostUrl(hostUrl: String)
}
