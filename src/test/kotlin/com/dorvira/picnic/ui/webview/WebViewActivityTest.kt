/*
 * Checks the two web screens under Robolectric's WebView shadow. WebViewActivity must load the URL
 * named by the string resource id it receives. NoticeActivity must survive recreation without
 * doubling its fragments, forbid mixed content, and stay visible when one of the page's
 * subresources fails to load.
 */
package com.dorvira.picnic.ui.webview

import android.content.Intent
import android.net.Uri
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.dorvira.picnic.ui.notice.NoticeActivity
import org.robolectric.RuntimeEnvironment
import com.dorvira.picnic.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebViewActivityTest {

    @Test
    fun loadsThePageOfTheUrlResourceItIsGiven() {
        val context = RuntimeEnvironment.getApplication()
        // The extra carries a resource id, not a URL, and the activity is expected to resolve it
        // to the string.
        val intent = Intent(context, WebViewActivity::class.java).putExtra("url_res_id", R.string.url_privacy_web_policy)
        val activity = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        val webView = activity.findViewById<WebView>(R.id.webview)
        // The shadow records the last URL passed to the WebView, and that URL is compared with the
        // resolved string.
        assertEquals(context.getString(R.string.url_privacy_web_policy), shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun theNoticePageKeepsOneSecurePageThroughRecreationAndSubresourceErrors() {
        val controller = Robolectric.buildActivity(NoticeActivity::class.java).setup()
        // Recreation restores the saved fragments; the count below catches a screen that also adds
        // fresh copies on top of them.
        controller.recreate()
        val fragments = controller.get().supportFragmentManager.fragments
        assertEquals(2, fragments.size)
        val webView = controller.get().findViewById<WebView>(R.id.notice_center_view)!!
        // Never allowing mixed content blocks plain-HTTP subresources on a secure page.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.settings.mixedContentMode)
        // An image of the page fails to load: the page itself stays shown.
        val image = object : WebResourceRequest {
            override fun getUrl() = Uri.parse("https://example.com/a.png")
            // Not being the main frame marks this request as one of the page's subresources rather
            // than the page itself.
            override fun isForMainFrame() = false
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        val error = object : WebResourceError() {
            override fun getErrorCode() = WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "not found"
        }
        webView.webViewClient.onReceivedError(webView, image, error)
        // An alpha of 1 means the client's error path left the view fully opaque.
        assertEquals(1f, webView.alpha)
    }
}
