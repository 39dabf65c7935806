package com.dorvira.picnic.ui.setting

import android.os.Bundle
import app.base.BaseActivity
import com.dorvira.picnic.R
import app.binding.FrameStackBinding
import mainsetting.MainSettingFragment
import settings.SettingsFragment

class SettingActivity : BaseActivity() {
    override val defaultColor: Int get() = R.color.summers_night_primary_background
    private lateinit var binding: FrameStackBinding
    private var settingFragment: MainSettingFragment? = null
    private var secondaryFragment: SettingsFragment? = null

    /**
     * Reuses fragments restored after recreation, so their state is kept instead of being
     * duplicated.
     */
    private fun setupFragments() {
        val fm = supportFragmentManager
        val existingMain = fm.findFragmentById(R.id.pnCollageContainer) as? MainSettingFragment
        val existingSecondary = fm.findFragmentById(R.id.main_fragment_placeholder) as? SettingsFragment
        settingFragment = existingMain ?: MainSettingFragment.newInstance()
        secondaryFragment = existingSecondary ?: SettingsFragment.create()
        // One transaction, so both containers change together.
        fm.beginTransaction()
            .replace(R.id.pnCollageContainer, settingFragment!!)
            .replace(R.id.main_fragment_placeholder, secondaryFragment!!)
            .commit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must exist before edge-to-edge setup uses its root.
        binding = FrameStackBinding.inflate(layoutInflater)
        setupEdgeToEdge(root = binding.root)
        setupFragments()
    }
}
