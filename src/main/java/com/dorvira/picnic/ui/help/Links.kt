/*
 * Constant addresses grouped by the screen that opens them.
 */
package com.dorvira.picnic.ui.help

/**
 * Web addresses the app opens (placeholders: no real site).
 */
object Links {
    object Help {
        const val HOST = "https://example.com/help"
    }
}
