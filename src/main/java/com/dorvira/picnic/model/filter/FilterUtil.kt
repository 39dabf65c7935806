/*
 * Picks a filter's display name by the locale's language, and falls back to English for any other
 * language.
 */
package com.dorvira.picnic.model.filter

import java.util.Locale

fun getLocalName(filter: Filter, locale: Locale?): String {
    // A null locale gives a null language, which matches no branch, so the English name is
    // returned.
    val language = locale?.language
    return when {
        language == Locale.KOREAN.language -> {
            filter.name.ko
        }
        language == Locale.JAPANESE.language -> {
            filter.name.ja
        }
        language == Locale.CHINESE.language -> {
            // Taiwan's country code gets tw, and any other or empty country gets ch.
            if (locale?.country == Locale.TAIWAN.country) {
                filter.name.tw
            } else {
                filter.name.ch
            }
        }
        language == "th" -> {
            filter.name.th
        }
        language == "vi" -> {
            filter.name.vi
        }
        else -> {
            filter.name.en
        }
    }
}
