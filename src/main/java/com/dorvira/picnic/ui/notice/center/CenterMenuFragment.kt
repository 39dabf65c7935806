/*
 * Shows a notice page in a WebView whose address comes from a presenter. The fragment creates and
 * attaches the presenter in onCreate and forwards pause, resume and destroy to it. Once its view
 * exists, it asks the presenter for a host address for the device language. loadHostUrl, the
 * CenterMenuView callback, sets up the WebView and loads that address. The nested WebClient turns
 * main-page load errors into either hiding the WebView or reloading it.
 */
package com.dorvira.picnic.ui.notice.center

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import butterknife.BindView
import com.dorvira.picnic.R
import com.dorvira.picnic.ui.base.BaseFragment
import java.util.Locale

@SuppressLint("SetJavaScriptEnabled")
class CenterMenuFragment : BaseFragment(), CenterMenuView {

    private lateinit var presenter: CenterMenuPresenter

    override val layoutResId: Int
        get() = R.layout.notice_menu_center

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The presenter must exist before onCreateView, which calls it right away.
        presenter = CenterMenuPresenter()
        presenter.attachView(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)

        // The language is the bare language code, such as "en" for an English locale, with no
        // country part.
        val language = Locale.getDefault().language
        // This is sent only after super.onCreateView has returned the view.
        presenter.requestHostUrl(language)
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        presenter.onPause()
    }

    override fun onResume() {
        super.onResume()
        presenter.onResume()
    }

    /**
     * notice is lateinit, so calling this before the WebView is bound throws
     * UninitializedPropertyAccessException.
     */
    override fun loadHostUrl(hostUrl: String) {

        val settings = notice.settings
        settings.javaScriptEnabled = true
        // A page loaded over HTTPS will not fetch any HTTP subresources.
        settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        // The client is set before loadUrl so that its error handling already covers the first
        // load.
        notice.webViewClient = WebClient()
        notice.loadUrl(hostUrl)
    }

    companion object {

        private val TAG = CenterMenuFragment::class.java.simpleName

        /**
         * Arguments are an empty Bundle, so the fragment takes no parameters.
         */
        fun newInstance(): CenterMenuFragment {
            val f = CenterMenuFragment()
            val args = Bundle()
            f.arguments = args
            return f
        }
    }

    @BindView(R.id.notice)
    internal lateinit var notice: WebView

    class WebClient : WebViewClient() {
        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
        }

        override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
            super.onReceivedError(view, errorCode, description, failingUrl)

            // Known loading errors hide the page; any other code retries.
            when (errorCode) {
                WebViewClient.ERROR_AUTHENTICATION, WebViewClient.ERROR_BAD_URL, WebViewClient.ERROR_CONNECT, WebViewClient.ERROR_FAILED_SSL_HANDSHAKE, WebViewClient.ERROR_FILE, WebViewClient.ERROR_FILE_NOT_FOUND, WebViewClient.ERROR_HOST_LOOKUP, WebViewClient.ERROR_IO, WebViewClient.ERROR_PROXY_AUTHENTICATION, WebViewClient.ERROR_REDIRECT_LOOP, WebViewClient.ERROR_TIMEOUT, WebViewClient.ERROR_TOO_MANY_REQUESTS, WebViewClient.ERROR_UNKNOWN, WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME, WebViewClient.ERROR_UNSUPPORTED_SCHEME ->
                    view.alpha = 0f
                else -> view.reload()
            }
        }

        /**
         * On API 23 and above errors arrive here and those of the main page are passed to the older
         * overload, so both paths share one error table.
         */
        @TargetApi(Build.VERSION_CODES.M)
        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            // Failed images, scripts and other subresources are dropped here, so only a failed
            // main document can hide or reload the page.
            if (!request.isForMainFrame) return
            val errorCode = error.errorCode
            val description = error.description.toString()
            val failingUrl = request.url.toString()
            onReceivedError(view, errorCode, description, failingUrl)
        }
    }
}
