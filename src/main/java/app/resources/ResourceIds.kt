package app.resources

import com.dorvira.picnic.R

/**
 * Resource ids the views read by name.
 */
object ResourceIds {
    /** FrontEntranceView's attributes, in R's order: color, colorOver, icon, text. */
    val frontEntranceAttrs: IntArray = R.styleable.FrontEntranceView
}
