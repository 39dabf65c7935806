/*
 * Page counter calls plus a hook for when the screen's UI visibility flips.
 */
package app.photo

import app.base.FeedbackView

/** The photo screens' top bar. */
interface PhotoBaseView : FeedbackView {
    fun showPageIndex(index: Int, count: Int)
    fun hideCounter()
    fun showCounter()
    fun onUiVisibilityChanged(visibility: Boolean)
}
