/*
 * The bind calls set one icon, or the whole bar, from a ViewState. The show calls switch the bar
 * between the ready, success, prohibited and locked displays.
 */
package app.photo

import app.base.FeedbackView
import app.view.ViewState

/** The photo screens' bottom bar: filter toggle, save and share. */
interface EditorView : FeedbackView {
    val isSaveReady: Boolean
    fun bindShareIcon(viewState: ViewState)
    fun bindSaveIcon(viewState: ViewState)
    fun bindFilterIcon(viewState: ViewState)
    fun bindViewState(state: ViewState)
    fun updateFilterIcon(selected: Boolean, viewState: ViewState)
    fun animateGuideline(isLock: Boolean)
    fun showReady()
    fun showSuccess()
    fun showProhibited()
    fun showLocked()
    fun playAnimation()
    fun stopAnimation()
    fun onExitRequested()
}
