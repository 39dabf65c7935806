/*
 * Lists the commands the view model sends for the reward dialog to carry out.
 */
package app.rewarddialog

sealed class DialogAction {
    class DismissAction : DialogAction()
    class CancelAction : DialogAction()
    class ShowAdAction : DialogAction()
}
