/*
 * Shows a web page in a fragment whose URL comes from a string resource id stored in its
 * arguments. newInstance stores the id, and onCreateView passes it to a WebPagePresenter that
 * onCreate created and attached. loadHostUrl, from WebPageView, configures the WebView and loads
 * the given URL. The view binding exists only between onCreateView and onDestroyView. For errors
 * on the main page, ErrorHandlingWebViewClient either hides the WebView or reloads it.
 */
package app.webview

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import app.base.BaseFragment
import app.binding.FragmentWebBinding
import com.dorvira.picnic.R

@SuppressLint("SetJavaScriptEnabled")
class WebPageFragment : BaseFragment(), WebPageView {
    /**
     * The !! throws if this is read before onCreateView or after onDestroyView.
     */
    private val binding: FragmentWebBinding
        get() = _binding!!
    private var _binding: FragmentWebBinding? = null
    private lateinit var presenter: WebPagePresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = WebPagePresenter()
        presenter.attachView(this)
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // The binding is set before super.onCreateView, so getRootView works from that call
        // onward.
        _binding = FragmentWebBinding.inflate(inflater, container, false)
        val view = super.onCreateView(inflater, container, savedInstanceState)

        // getInt returns 0 for a missing key, not -1. So only an explicit -1 skips loading, and a
        // null arguments bundle skips it too.
        arguments?.getInt(WEB_URL_RES_ID)?.let {
            if (it != -1) {
                presenter.loadUrlRes(it)
            }
        }

        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding keeps the destroyed view tree from being held while the fragment
        // lives on.
        _binding = null
    }

    override fun onPause() {
        super.onPause()
        presenter.onAttached()
    }

    override fun onResume() {
        super.onResume()
        presenter.onDestroy()
    }

    override fun getRootView(): View
        = binding.root

    override fun loadHostUrl(hostUrl: String) {
        with(binding.webview) {
            isFocusable = true
            isFocusableInTouchMode = true
            setBackgroundColor(
                    ContextCompat.getColor(requireContext(),
                            R.color.white))
            // The client is set before loadUrl so that errors from the very first load reach it.
            webViewClient = ErrorHandlingWebViewClient()
            settings.apply {
                javaScriptEnabled = true
                domStorageEnabled = true
            }
            loadUrl(hostUrl)
        }
    }

    class ErrorHandlingWebViewClient : WebViewClient() {
        override fun onReceivedError(view: WebView,
                                     request: WebResourceRequest,
                                     error: WebResourceError) {
            super.onReceivedError(view, request, error)
            // Failures of subresources such as images or scripts are ignored, and only the main
            // document's errors are handled.
            if (!request.isForMainFrame) {
                return
            }

            when (error.errorCode) {
                ERROR_AUTHENTICATION,
                ERROR_BAD_URL,
                ERROR_CONNECT,
                ERROR_FAILED_SSL_HANDSHAKE,
                ERROR_FILE,
                ERROR_FILE_NOT_FOUND,
                ERROR_TIMEOUT,
                ERROR_TOO_MANY_REQUESTS,
                ERROR_UNKNOWN,
                ERROR_UNSUPPORTED_AUTH_SCHEME,
                ERROR_UNSUPPORTED_SCHEME,
                ERROR_PROXY_AUTHENTICATION,
                ERROR_HOST_LOOKUP,
                ERROR_REDIRECT_LOOP,
                ERROR_IO -> {
                    // The WebView stays in the layout but becomes fully transparent.
                    view.alpha = 0f
                }
                else -> {
                    // Any error code not listed above reloads the whole page.
                    view.reload()
                }
            }
        }
    }

    companion object {

        private const val WEB_URL_RES_ID = "url_res_id"
        private val TAG: String = WebPageFragment::class.java.simpleName

        /**
         * The id is stored under WEB_URL_RES_ID, which is the key onCreateView reads back.
         */
        fun newInstance(@StringRes urlResId: Int): WebPageFragment {
            val fragment = WebPageFragment()
            Bundle().apply {
                putInt(WEB_URL_RES_ID, urlResId)
                fragment.arguments = this
            }
            return fragment
        }
    }
}
