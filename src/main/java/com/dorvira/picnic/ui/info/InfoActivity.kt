/*
 * Shows the info screen: it displays the app version, the close button finishes the activity, and
 * the licence button opens the licence destination through IntentLauncher.
 */
package com.dorvira.picnic.ui.info

import android.os.Bundle
import android.view.View
import app.base.BaseActivity
import com.dorvira.picnic.App
import databinding.ActivityInfoBinding
import app.navigation.intents.Destination
import app.navigation.intents.IntentLauncher

class InfoActivity : BaseActivity() {

    private lateinit var binding: ActivityInfoBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // binding is lateinit, so it must be inflated before setupEdgeToEdge, setupClickListeners
        // and showVersion, which all read it.
        binding = ActivityInfoBinding.inflate(layoutInflater)

        val view = binding.getRoot()
        setupEdgeToEdge(view)

        setupClickListeners()
        showVersion()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    private fun setupClickListeners() {
        binding.closeButton.setOnClickListener { v: View ->
            closeOnClick(this, v)
        }

        binding.licenceButton.setOnClickListener { v: View ->
            openLicence(this, v)
        }
    }

    private fun openLicence(activity: InfoActivity, view: View) {
        IntentLauncher.launch(activity, Destination.LicenceDestination)
    }

    private fun closeOnClick(activity: InfoActivity, view: View) {
        activity.finish()
    }

    private fun showVersion() {
        // The version name is prefixed with "v.", so "1.2" is shown as "v.1.2".
        val sb = StringBuilder(App.getVersionName(false))
        sb.insert(0, "v.")
        binding.versionText.setText(sb)
    }
}
