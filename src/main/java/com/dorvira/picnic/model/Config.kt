/*
 * Holds three camera settings and writes them to the SettingInfo preferences.
 */
package com.dorvira.picnic.model

import android.content.SharedPreferences
import com.dorvira.picnic.App
import app.util.PreferencesUtils

data class Config(
    var positionInfoSave: Boolean,
    var waterMarkSave: Boolean,
    var silentTakePicture: Boolean
) {
    companion object {
        val preferences: SharedPreferences get() = PreferencesUtils.getPreferences(App.getAppContext(), "SettingInfo")
    }

    fun saveConfigFile() {
        // All three values go through one editor and a single apply, so they land together, and
        // the call returns before the disk write finishes.
        with(preferences.edit()) {
            putBoolean("position", positionInfoSave)
            putBoolean("watermark_15", waterMarkSave)
            putBoolean("silentTakePicture", silentTakePicture)
            apply()
        }
    }
}
