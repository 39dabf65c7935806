/*
 * Keeps the dialog's UI state in a StateFlow and sends one-off actions through a buffered channel
 * read as a flow, so each action reaches one collector once. The host reports load outcomes
 * through onLoadSucceeded and showNetworkError, and the two flags decide whether a finished load
 * shows the ad at once.
 */
package app.rewarddialog

import androidx.lifecycle.ViewModel
import data.AdNetworkClient
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.receiveAsFlow

/**
 * The reward dialog's state: loading, ready or offline. A watch tap shows the ad when it is ready;
 * otherwise the ad is loaded again and, with auto-load checked, shown as soon as it is loaded.
 */
class RewardedAdViewModel(private val client: AdNetworkClient) : ViewModel() {
    private val state = MutableStateFlow<UiState>(UiState.LoadingState())
    val uiState: Flow<UiState> = state

    private val actionChannel = Channel<DialogAction>(Channel.BUFFERED)
    val actions: Flow<DialogAction> = actionChannel.receiveAsFlow()

    private var autoLoad = false
    private var showWhenLoaded = false

    private fun send(action: DialogAction) {
        // trySend does not suspend, so these plain functions can send without a coroutine.
        actionChannel.trySend(action)
    }

    fun loadAd() {
        state.value = UiState.LoadingState()
        client.loadRewardedAd()
    }

    fun showNetworkError() {
        state.value = UiState.NetworkErrorState()
    }

    fun onLoadSucceeded() {
        state.value = UiState.ReadyState()
        // The flag is cleared first, so one tap shows at most one ad.
        if (showWhenLoaded) {
            showWhenLoaded = false
            send(DialogAction.ShowAdAction())
        }
    }

    /** The watch tap, with whether the ad is ready now. */
    fun setReady(isReady: Boolean) {
        if (isReady) {
            send(DialogAction.ShowAdAction())
        } else {
            // With auto-load off, the new load only makes the ad ready for the next tap.
            showWhenLoaded = autoLoad
            loadAd()
        }
    }

    /** Unchecking auto-load drops a load that was waiting to show. */
    fun setAutoLoad(enabled: Boolean) {
        autoLoad = enabled
        if (!enabled && showWhenLoaded) {
            showWhenLoaded = false
            send(DialogAction.CancelAction())
        }
    }
}
