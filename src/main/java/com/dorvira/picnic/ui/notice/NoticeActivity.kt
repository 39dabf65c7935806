/*
 * Sets up the notice screen by placing a top menu fragment and a center menu fragment into two
 * containers of its layout, but only on first creation.
 */
package com.dorvira.picnic.ui.notice

import android.os.Bundle
import app.base.BaseActivity
import com.dorvira.picnic.R
import com.dorvira.picnic.ui.notice.center.CenterMenuFragment
import com.dorvira.picnic.ui.notice.top.TopMenuFragment

class NoticeActivity : BaseActivity() {
    override val layoutResId: Int get() = R.layout.activity_notice

    private val topContainerId = R.id.notice_container_top
    private val centerContainerId = R.id.notice_container_center

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation the system restores the fragments already added.
        if (savedInstanceState == null) showMenuFragments()
    }

    /**
     * A back press runs the default handling and then calls finish, so it ends this activity.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    /**
     * Gives each menu fragment its own container id from the layout.
     */
    private fun showMenuFragments() {
        addFragment(topContainerId, TopMenuFragment.newInstance(), false)
        addFragment(centerContainerId, CenterMenuFragment.newInstance(), false)
    }
}
