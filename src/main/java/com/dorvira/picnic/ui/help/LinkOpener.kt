/*
 * Fires an ACTION_VIEW intent for the parsed address; if no app can open it, startActivity throws
 * ActivityNotFoundException.
 */
package com.dorvira.picnic.ui.help

import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Opens a web address in the device's browser.
 */
object LinkOpener {
    fun open(context: Context, url: String) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}
