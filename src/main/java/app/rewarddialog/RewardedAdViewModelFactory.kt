/*
 * Builds RewardedAdViewModel with the given client for whatever model class is asked for; the cast
 * is unchecked.
 */
package app.rewarddialog

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import data.AdNetworkClient

class RewardedAdViewModelFactory(private val client: AdNetworkClient) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = RewardedAdViewModel(client) as T
}
