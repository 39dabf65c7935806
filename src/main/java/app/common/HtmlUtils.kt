package app.common

import android.text.Html
import android.text.Spanned

object HtmlUtils {

    fun parseHtml(text: String): Spanned {
        // Legacy mode separates block elements with two newlines.
        val spanned: Spanned = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
        return spanned
    }
}
