/*
 * Wraps an AppLovin MAX interstitial as an AdSlot and turns the SDK's listener callbacks into
 * AdEvent values on a shared flow. load launches a coroutine that stores a continuation, asks the
 * SDK to load, and waits, bounded by a timeout, for onAdLoaded or onAdLoadFailed to resume it. The
 * result updates state and loadedAt and emits a load event. Display callbacks emit show and
 * dismiss events directly and return state to IDLE.
 */
package ads.applovin

import android.app.Activity
import android.content.Context
import app.ads.mediation.AdEvent
import app.ads.mediation.AdNetwork
import app.ads.mediation.AdSlot
import app.ads.mediation.AdState
import app.ads.mediation.toAdException
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow

class MaxInterstitialController(context: Context, private val unitId: String) : AdSlot {

    val adUnitId: String
        get() = unitId

    val adPlatform: AdNetwork
        get() = AdNetwork.MAX

    private val interstitialAd = MaxInterstitialAd(adUnitId, context)
    private var state = AdState.IDLE
    /**
     * Stays -1 until the first successful load, and InterstitialAdManager.shouldReload treats a
     * negative value as nothing loaded.
     */
    private var loadedAt = -1L
    private val scope = CoroutineScope(Dispatchers.Default)
    /**
     * The flow has no replay or buffer, so events emitted while no one collects are lost, and emit
     * waits until collectors take each event.
     */
    private val eventChannel = MutableSharedFlow<AdEvent>()

    override val eventFlow: Flow<AdEvent> = eventChannel

    // cancellable continuation for resuming coroutines after the ad loading callback is called
    private var loadContinuation: CancellableContinuation<LoadResult>? = null
    private var loadJob: Job? = null

    override val loadedAtMillis: Long
        get() = loadedAt

    init {
        // set the ad listener
        interstitialAd.setListener(object : MaxAdListener {
            override fun onAdLoaded(ad: MaxAd) {
                // Only an active continuation is resumed, so a callback that arrives after a
                // timeout or a newer load does not resume a finished coroutine, which would throw.
                if (loadContinuation?.isActive == true) {
                    loadContinuation?.resume(
                        LoadResult.LoadSucceeded(
                            ad.networkName
                        )
                    )
                }
            }

            override fun onAdDisplayed(ad: MaxAd) {
                emitEvent(AdEvent.Showed(ad.networkName, adPlatform))
            }

            override fun onAdHidden(ad: MaxAd) {
                state = AdState.IDLE
                emitEvent(AdEvent.Dismissed(ad.networkName, adPlatform))
            }

            override fun onAdClicked(ad: MaxAd) {}
            // This unitId parameter belongs to the callback and shadows the class field.
            override fun onAdLoadFailed(unitId: String, error: MaxError) {
                val adException = error.toAdException()
                val errorMsg = "interstitial unit <$unitId> load error: ${error.code} ${error.message}"

                //set the result to load failed
                if (loadContinuation?.isActive == true) {
                    loadContinuation?.resume(LoadResult.LoadFailed)
                }

                FirebaseCrashlytics.getInstance().log(errorMsg)
                FirebaseCrashlytics.getInstance().recordException(adException)
            }

            override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
                val adException = error.toAdException()
                val errorMsg = "interstitial unit <${ad.adUnitId}> display error: ${error.code} ${error.message}"

                state = AdState.IDLE
                emitEvent(AdEvent.ShowFailed(ad.networkName, adPlatform))
                FirebaseCrashlytics.getInstance().log(errorMsg)
                FirebaseCrashlytics.getInstance().recordException(adException)
            }
        })
    }

    override fun load(timeoutMillis: Long) {
        state = AdState.LOADING
        emitEvent(AdEvent.LoadStart(adPlatform))
        // A new load cancels any pending one, so only the latest load waits for the listener, and
        // loadAdSuspend then replaces the stored continuation.
        loadJob?.cancel()
        loadJob = scope.launch {
            // any failure, including the timeout, ends as a failed load
            try {
                // withTimeout throws when the SDK takes longer than timeoutMillis, and the catch
                // below turns that into onLoadFailed.
                when (val result = withTimeout(timeoutMillis) { loadAdSuspend() }) {
                    is LoadResult.LoadSucceeded -> onAdReady(result.adapter)
                    // onLoadFailed sets IDLE and emits LoadFailed, not Dismissed.
                    LoadResult.LoadFailed -> onLoadFailed()
                }
            } catch (e: Throwable) {
                onLoadFailed()
            }
        }
    }

    override fun show(activity: Activity) {
        // State is set before the SDK call, and onAdHidden or onAdDisplayFailed later set it back
        // to IDLE.
        state = AdState.SHOWING
        interstitialAd.showAd(activity)
    }

    override fun isReady(): Boolean {
        return interstitialAd.isReady
    }

    /**
     * Launched on the scope so that SDK callbacks return without suspending while emit waits for
     * collectors.
     */
    private fun emitEvent(event: AdEvent) {
        scope.launch {
            eventChannel.emit(event)
        }
    }

    /**
     * The continuation must be stored before loadAd, because the listener resumes whatever
     * loadContinuation holds when the SDK answers.
     */
    private suspend fun loadAdSuspend(): LoadResult = suspendCancellableCoroutine { cont ->
        // save the current coroutine
        loadContinuation = cont

        // load ads
        interstitialAd.loadAd()
    }

    private sealed class LoadResult {
        class LoadSucceeded(val adapter: String): LoadResult()
        object LoadFailed: LoadResult()
    }

    private suspend fun onAdReady(adapter: String) = withContext(Dispatchers.Default) {
        state = AdState.READY_TO_SHOW
        // This timestamp is what loadedAtMillis reports and what the one-hour freshness check in
        // shouldReload compares against.
        loadedAt = System.currentTimeMillis()
        emitEvent(AdEvent.LoadSucceed(adapter, adPlatform))
    }

    private suspend fun onLoadFailed() = withContext(Dispatchers.Default) {
        state = AdState.IDLE
        emitEvent(AdEvent.LoadFailed(adPlatform))
    }
}
