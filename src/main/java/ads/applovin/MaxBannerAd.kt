/*
 * Wraps a MAX banner or MREC view as an AdBanner, moving its state from IDLE to LOADING to
 * READY_TO_SHOW and then SHOWING. Load start, success and failure are published to a shared flow
 * from coroutines on the main dispatcher. Load and display failures are logged to Crashlytics and
 * reset the state to IDLE. Callers load, wait for isReady, then call showIn; auto refresh stays
 * stopped until showIn.
 */
package ads.applovin

import android.content.Context
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import app.ads.mediation.AdBanner
import app.ads.mediation.AdEvent
import app.ads.mediation.AdNetwork
import app.ads.mediation.AdState
import app.ads.mediation.BannerType
import app.ads.mediation.toAdException
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

class MaxBannerAd(
    unitId: String,
    private val bannerType: BannerType,
    context: Context,
) : AdBanner, MaxAdViewAdListener {
    val network = AdNetwork.MAX

    /**
     * Rect uses the view's default format, while Mrec needs the format passed explicitly.
     */
    private val adView: MaxAdView = when (bannerType) {
        BannerType.Rect -> MaxAdView(unitId, context)
        BannerType.Mrec -> MaxAdView(unitId, MaxAdFormat.MREC, context)
    }

    private var state = AdState.IDLE

    /**
     * With no replay or buffer, an event emitted while nothing collects is dropped, so collectors
     * must subscribe before load.
     */
    private val events = MutableSharedFlow<AdEvent>()
    override val eventFlow: Flow<AdEvent> = events

    /**
     * Listener callbacks hand events to this scope instead of emitting directly.
     */
    private val scope = CoroutineScope(Dispatchers.Main)

    init {
        adView.setListener(this)
        // Keep auto refresh stopped until the banner is shown
        adView.setExtraParameter("allow_pause_auto_refresh_immediately", "true")
        adView.stopAutoRefresh()
    }

    override fun pauseAutoRefresh() = adView.stopAutoRefresh()

    override fun resumeAutoRefresh() = adView.startAutoRefresh()

    override fun destroy() = adView.destroy()

    /**
     * showIn does not check isReady; it starts refresh, copies the container's own layout params
     * onto the ad view and adds it as a child.
     */
    override fun showIn(view: ViewGroup, colorRes: Int) {
        this.state = AdState.SHOWING

        adView.startAutoRefresh()

        val lp = view.layoutParams
        adView.layoutParams = lp
        adView.setBackgroundColor(ContextCompat.getColor(view.context, colorRes))
        view.addView(adView)
    }

    /**
     * A banner that is already SHOWING reports false.
     */
    override fun isReady(): Boolean = state == AdState.READY_TO_SHOW

    /**
     * State moves to LOADING before the request, and LoadStart is queued after it, so it is only
     * delivered once the main dispatcher runs it.
     */
    override fun load() {
        state = AdState.LOADING
        adView.loadAd()
        emitEvent(AdEvent.LoadStart(network))
    }

    /**
     * These MaxAdViewAdListener callbacks are required by the interface and left empty.
     */
    override fun onAdClicked(@Suppress("UNUSED_PARAMETER") max: MaxAd) {
    }

    override fun onAdCollapsed(@Suppress("UNUSED_PARAMETER") max: MaxAd) {
    }

    /**
     * Unlike a load failure, a display failure resets the state but emits no event on the flow.
     */
    override fun onAdDisplayFailed(max: MaxAd, error: MaxError) {
        val exception = error.toAdException()
        val msg = "banner unit <${max.adUnitId}> display error: ${error.code} ${error.message}"
        state = AdState.IDLE
        FirebaseCrashlytics.getInstance().log(msg)
        FirebaseCrashlytics.getInstance().recordException(exception)
    }

    override fun onAdDisplayed(@Suppress("UNUSED_PARAMETER") max: MaxAd) {
    }

    override fun onAdExpanded(@Suppress("UNUSED_PARAMETER") max: MaxAd) {
    }

    override fun onAdHidden(@Suppress("UNUSED_PARAMETER") max: MaxAd) {
    }

    /**
     * Resets to IDLE so isReady is false, and callers learn of the failure through LoadFailed.
     */
    override fun onAdLoadFailed(unitId: String, error: MaxError) {
        val exception = error.toAdException()
        val msg = "banner unit <$unitId> load error: ${error.code} ${error.message}"
        state = AdState.IDLE
        emitEvent(AdEvent.LoadFailed(network))
        FirebaseCrashlytics.getInstance().log(msg)
        FirebaseCrashlytics.getInstance().recordException(exception)
    }

    /**
     * The event carries both the mediated network name reported by MAX and this wrapper's own
     * network.
     */
    override fun onAdLoaded(max: MaxAd) {
        state = AdState.READY_TO_SHOW
        emitEvent(AdEvent.LoadSucceed(max.networkName, network))
    }

    /**
     * Emitting from a launched coroutine keeps the SDK callbacks from suspending on collectors.
     */
    private fun emitEvent(event: AdEvent) {
        scope.launch { events.emit(event) }
    }

    companion object
}
