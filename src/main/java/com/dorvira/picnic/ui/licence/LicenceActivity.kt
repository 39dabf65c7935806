/*
 * Shows the licence text read from an app asset whose file name comes from a string resource. It
 * also supplies its own status bar colour, and it closes either through its close button or
 * through back.
 */
package com.dorvira.picnic.ui.licence

import android.os.Bundle
import android.view.View
import app.base.BaseActivity
import com.dorvira.picnic.App
import com.dorvira.picnic.R
import databinding.ActivityLicenceBinding
import app.util.AssetUtils

class LicenceActivity : BaseActivity() {

    private lateinit var binding: ActivityLicenceBinding

    /**
     * Returned by the getStatusBarColorRes override, which replaces the color the BaseActivity
     * would otherwise use.
     */
    private val statusBarColorRes = R.color.licence_status_bar

    override fun getStatusBarColorRes(): Int = statusBarColorRes

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLicenceBinding.inflate(layoutInflater)

        val view = binding.getRoot()
        setupEdgeToEdge(view)

        setupCloseButton()
        showLicenceText()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    private fun setupCloseButton() {
        binding.closeButton.setOnClickListener { v: View ->
            closeOnClick(this, v)
        }
    }

    private fun closeOnClick(activity: LicenceActivity, view: View) {
        activity.finish()
    }

    /**
     * The asset file name is not fixed in code; it comes from R.string.file_licence, so changing
     * that resource changes which asset is read.
     */
    private fun showLicenceText() {
        val fileName = App.getString(R.string.file_licence)
        val text = AssetUtils.readAssetText(
            applicationContext,
            fileName,
            true
        )
        binding.licenceText.setText(text)
    }
}
