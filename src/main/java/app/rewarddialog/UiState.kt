/*
 * Lists the display states the view model emits for the reward dialog.
 */
package app.rewarddialog

sealed class UiState {
    class LoadingState : UiState()
    class ReadyState : UiState()
    class NetworkErrorState : UiState()
}
