package app.ads.mediation

import kotlinx.coroutines.flow.Flow

/**
 * A rewarded ad: loaded with an optional timeout, shown when ready; its reward comes on
 * rewardFlow.
 */
interface RewardedAdSource {
    val lastLoadTime: Long
    val isShowing: Boolean
    val isLoading: Boolean
    val isReady: Boolean
    val adEventFlow: Flow<AdEvent>
    val rewardFlow: Flow<AdReward>

    fun load(timeoutTime: Long?)

    /** Drops the load in progress. */
    fun cancelLoad()

    fun show()

    fun destroy()
}
