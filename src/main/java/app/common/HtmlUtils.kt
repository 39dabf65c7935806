/*
 * Turns HTML text into styled Spanned text using legacy block spacing.
 */
package app.common

import android.text.Html
import android.text.Spanned

object HtmlUtils {

    fun parseHtml(text: String): Spanned {
        return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
    }
}
