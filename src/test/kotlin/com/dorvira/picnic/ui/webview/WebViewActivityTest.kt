package com.dorvira.picnic.ui.webview

import android.content.Intent
import android.webkit.WebView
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
        val intent = Intent(context, WebViewActivity::class.java).putExtra("url_res_id", R.string.url_privacy_web_policy)
        val activity = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        val webView = activity.findViewById<WebView>(R.id.webview)
        assertEquals(context.getString(R.string.url_privacy_web_policy), shadowOf(webView).lastLoadedUrl)
    }
}
