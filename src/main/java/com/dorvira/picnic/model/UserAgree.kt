/*
 * Holds the user's responses to onboarding prompts and records each one in the AgreeInfo
 * preferences. saveAgreeInfo uses the given Type to choose a field and a preference key. It sets
 * that in-memory field to agreed and writes the key with apply, which updates memory at once and
 * writes to disk in the background.
 */
package com.dorvira.picnic.model

import android.content.SharedPreferences
import com.dorvira.picnic.App
import app.util.PreferencesUtils

data class UserAgree(
    var permission: Boolean,
    var gps: Boolean,
    var homeCoachMark: Boolean,
    var photoCoachMark: Boolean,
    var permissionDescription: Boolean
) {
    enum class Type {
        Permission,
        Gps,
        HomeCoachMark,
        PhotoCoachMark,
        PermissionDescription
    }

    companion object {
        /**
         * Declared as a getter, so the preferences are looked up again on every access rather than
         * held in a field.
         */
        val preferences: SharedPreferences get() = PreferencesUtils.getPreferences(App.getAppContext(), "AgreeInfo")

        class Exception : kotlin.Exception()
    }

    fun saveAgreeInfo(type: Type, agreed: Boolean) {
        when (type) {
            Type.Permission -> {
                this.permission = agreed
                preferences.edit().putBoolean("auth", true).apply()
            }
            Type.Gps -> {
                gps = agreed
                preferences.edit().putBoolean("gps", true).apply()
            }
            Type.HomeCoachMark -> {
                homeCoachMark = agreed
                preferences.edit().putBoolean("home_coach_mark_13", true).apply()
            }
            Type.PhotoCoachMark -> {
                photoCoachMark = agreed
                preferences.edit().putBoolean("photo_coach_mark_13", true).apply()
            }
            Type.PermissionDescription -> {
                permissionDescription = agreed
                preferences.edit().putBoolean("permission_description", true).apply()
            }
        }
    }

}
