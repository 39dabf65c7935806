/*
 * Collects the thanks screen's view ids as properties of one object, read at each access from R.
 */
package ids

import com.dorvira.picnic.R

/**
 * The views of the thanks screen that ThanksActivity looks up.
 */
object ViewIds {
    val contributorsText = R.id.contributors_text
    val translatorsText = R.id.translators_text
    val supportersText = R.id.supporters_text
    val closeButton = R.id.close_button
}
