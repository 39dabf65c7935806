/*
 * Wraps one MAX rewarded ad unit behind the RewardedAdSource interface, turning the SDK listener
 * callbacks into a state value and two event flows. load() starts a coroutine that hands a
 * continuation to pendingLoad, then calls loadAd; the listener resumes that continuation when the
 * load succeeds or fails, or withTimeout ends the wait first. State moves from IDLE to LOADING in
 * load(), then to READY_TO_SHOW, SHOWING and back to IDLE from the callbacks. Rewards go to their
 * own flow, separate from lifecycle events.
 */
package ads.applovin

import android.app.Activity
import app.ads.mediation.AdEvent
import app.ads.mediation.AdNetwork
import app.ads.mediation.AdReward
import app.ads.mediation.RewardedAdSource
import app.ads.mediation.RewardedAdState
import app.ads.mediation.toAdException
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout

class RewardedAdController(unitId: String, private val activity: Activity) : RewardedAdSource {
    val network: AdNetwork = AdNetwork.MAX

    private val rewardedAd = MaxRewardedAd.getInstance(unitId, activity)

    /**
     * Reset to IDLE by a failed load, a failed display, a hidden ad or a load timeout.
     */
    private var state = RewardedAdState.IDLE

    private val scope = CoroutineScope(Dispatchers.Default)
    /**
     * Starts as an already cancelled job, so the first load() can cancel it without a null check.
     */
    private var loadJob: Job = SupervisorJob().apply { cancel() }

    /**
     * The isActive check before resuming skips continuations that have already been cancelled or
     * resumed.
     */
    private var pendingLoad: CancellableContinuation<Unit>? = null

    /**
     * Stays -1 until the first successful load, then holds the epoch-millisecond time of the
     * latest one.
     */
    override var lastLoadTime: Long = -1L
        private set

    override val isShowing: Boolean
        get() = state == RewardedAdState.SHOWING
    override val isLoading: Boolean
        get() = state == RewardedAdState.LOADING
    override val isReady: Boolean
        get() = rewardedAd.isReady

    /**
     * With no replay, events emitted while nothing is collecting are dropped.
     */
    private val adEvents = MutableSharedFlow<AdEvent>()
    override val adEventFlow: Flow<AdEvent> = adEvents

    private val rewardEvents = MutableSharedFlow<AdReward>()
    override val rewardFlow: Flow<AdReward> = rewardEvents

    /**
     * The listener callbacks cannot suspend, so each emission runs in its own coroutine on the
     * default dispatcher.
     */
    private fun emitAdEvent(event: AdEvent) {
        scope.launch { adEvents.emit(event) }
    }

    private fun emitReward(reward: AdReward) {
        scope.launch { rewardEvents.emit(reward) }
    }

    init {
        rewardedAd.setListener(object : MaxRewardedAdListener {
            override fun onAdLoaded(ad: MaxAd) {
                // Ends the wait in load() normally, so its catch block does not run and only this
                // callback reports the outcome.
                pendingLoad?.let { if (it.isActive) it.resume(Unit) }
                state = RewardedAdState.READY_TO_SHOW
                lastLoadTime = System.currentTimeMillis()
                emitAdEvent(AdEvent.LoadSucceed(ad.networkName, network))
            }

            override fun onAdLoadFailed(unitId: String, error: MaxError) {
                val errorMsg = "reward unit <$unitId> load error: " + "${error.code} ${error.message}"

                pendingLoad?.let { if (it.isActive) it.resume(Unit) }
                state = RewardedAdState.IDLE
                emitAdEvent(AdEvent.LoadFailed(network))

                // The text message and the converted exception are both sent, so the unit id and
                // error code appear next to the recorded exception.
                FirebaseCrashlytics.getInstance().log(errorMsg)
                FirebaseCrashlytics.getInstance().recordException(error.toAdException())
            }

            override fun onAdDisplayed(ad: MaxAd) {
                state = RewardedAdState.SHOWING
                emitAdEvent(AdEvent.Showed(ad.networkName, network))
            }

            override fun onAdClicked(ad: MaxAd) {
            }

            override fun onAdHidden(ad: MaxAd) {
                state = RewardedAdState.IDLE
                emitAdEvent(AdEvent.Dismissed(ad.networkName, network))
            }

            override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
                val errorMsg = "reward unit <${ad.adUnitId}> display error: " + "${error.code} ${error.message}"

                state = RewardedAdState.IDLE
                emitAdEvent(AdEvent.ShowFailed(ad.networkName, network))

                FirebaseCrashlytics.getInstance().log(errorMsg)
                FirebaseCrashlytics.getInstance().recordException(error.toAdException())
            }

            override fun onUserRewarded(ad: MaxAd, reward: MaxReward) {
                emitReward(AdReward(ad.networkName, network, reward.amount))
            }
        })
    }

    /**
     * With load(5000) and no callback within 5000 ms, withTimeout throws
     * TimeoutCancellationException, state returns to IDLE and LoadFailed is emitted.
     */
    override fun load(timeoutTime: Long?) {
        state = RewardedAdState.LOADING
        emitAdEvent(AdEvent.LoadStart(network))

        // Cancelling the previous job sends it into its catch block, but state keeps the LOADING
        // value set just above.
        loadJob.cancel()
        loadJob = scope.launch {
            // The listener resumes the pending continuation once loading finishes or fails
            try {
                // A null timeout waits for the listener with no time limit.
                if (timeoutTime != null) {
                    withTimeout(timeoutTime) {
                        suspendCancellableCoroutine<Unit> { continuation ->
                            pendingLoad = continuation
                            rewardedAd.loadAd()
                        }
                    }
                } else {
                    suspendCancellableCoroutine<Unit> { continuation ->
                        pendingLoad = continuation
                        rewardedAd.loadAd()
                    }
                }
            } catch (e: Throwable) {
                // A newer load() cancelling this job also lands here and reports LoadFailed; a
                // timeout also ends the load.
                if (e is TimeoutCancellationException) state = RewardedAdState.IDLE
                emitAdEvent(AdEvent.LoadFailed(network))
            }
        }
    }

    /**
     * Only the waiting coroutine is cancelled; loadAd has already been called, so a later
     * onAdLoaded can still set READY_TO_SHOW.
     */
    override fun cancelLoad() = loadJob.cancel()

    /**
     * Readiness is not checked here; the outcome arrives through onAdDisplayed or
     * onAdDisplayFailed.
     */
    override fun show() {
        rewardedAd.showAd(activity)
    }

    override fun destroy() =
        rewardedAd.destroy()
}
