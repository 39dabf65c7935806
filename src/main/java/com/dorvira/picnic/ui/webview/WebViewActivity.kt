/*
 * Hosts WebPageFragment in a container view built in code.
 */
package com.dorvira.picnic.ui.webview

import android.os.Bundle
import android.widget.FrameLayout
import app.base.BaseActivity
import app.webview.WebPageFragment
import com.dorvira.picnic.R

/** Shows the web page whose string resource id comes in the "url_res_id" extra. */
class WebViewActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupEdgeToEdge(FrameLayout(this).apply { id = R.id.web_view_container })
        // After recreation the fragment manager restores the fragment, so it is added on first
        // creation only.
        if (savedInstanceState == null) {
            // A missing extra yields -1.
            addFragment(R.id.web_view_container, WebPageFragment.newInstance(intent.getIntExtra("url_res_id", -1)), false)
        }
    }
}
