/*
 * Keeps one shared interstitial ad slot loaded and logs its load events. A factory builds a single
 * instance bound to the ad unit registry. On construction it starts collecting the slot's event
 * flow on the main thread and passes each event to handleAdState. startMonitoring launches a
 * ticker that every 30 seconds asks shouldReload whether to call load with a 10 second timeout.
 * stop cancels only that ticker and leaves event collection running.
 */
package ads.applovin

import android.content.Context
import com.dorvira.picnic.R
import android.os.Bundle
import app.ads.mediation.AdEvent
import app.ads.mediation.AdHandle
import app.ads.mediation.AdUnitProvider
import app.analytics.FirebaseLogger
import app.ads.settings.AdSettings
import app.common.tickerFlow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * [InterstitialAdManager] is an implementation of the [AdHandle] interface that keeps an
 * interstitial AppLovin ad loaded.
 */
class InterstitialAdManager private constructor(
    private val context: Context,
    private val adUnitId: String,
    private val adUnitSource: AdUnitProvider
) : AdHandle {

    override fun stop () {
        job.cancel()
    }
    //10 sec = 10000
    private val loadTimeoutMillis = 10000L
    private val adSlot = adUnitSource.getAdUnit(adUnitId)
    private val scope = CoroutineScope(Dispatchers.Main + Job())
    private val pollIntervalMillis = 30_000L

    companion object InterstitialAdManagerFactory {
        private var instance: AdHandle? = null
        fun getInstance(context: Context): AdHandle {
            // Double-checked creation: the instance keeps the context passed on the first call,
            // and contexts passed on later calls are ignored.
            return instance ?: synchronized(this) {
                instance ?: InterstitialAdManager(
                    context,
                    context.getString(R.string.max_ad_interstitial),
                    AdUnitRegistry.getInstance(context)
                ).also { instance = it }
            }
        }
    }

    /**
     * The configured value is multiplied by 1000, so a value of 3600 gives 3,600,000 ms.
     */
    internal val backoffMillis = ConfigValues.getBackoffMillis(context) * 1000
    private val refreshMarginMillis = 10 * 60 * 1000

    /**
     * Created already cancelled, so the first startMonitoring call passes the isActive check and
     * launches the ticker.
     */
    private var job: Job = SupervisorJob().apply { cancel() }

    init {
        //starts a coroutine to process state change
        scope.launch {
            adSlot.eventFlow.collect { handleAdState(it) }
        }
    }

    override fun startMonitoring() {
        // Calls made while the ticker runs return here, so at most one ticker job exists at a
        // time.
        if (job.isActive) {
            return
        }
        job.cancel()
        job = scope.launch {
            tickerFlow(pollIntervalMillis).collect {
                if (shouldReload(adSlot.loadedAtMillis, AdSettings.lastRequestMillis())) {
                        adSlot.load(loadTimeoutMillis)
                }
            }
        }
    }

    /**
     * Only load events are logged, and the adapter name is attached on success. Dismiss, show and
     * show-failure events are ignored here.
     */
    private fun handleAdState(event: AdEvent) {
        when (event) {
            is AdEvent.Dismissed -> {
            }
            is AdEvent.ShowFailed -> {
            }
            is AdEvent.LoadFailed -> {
                FirebaseLogger.logEvent("AD3_MAX_Load_Failed")
            }
            is AdEvent.LoadSucceed -> {
                val bundle = Bundle()
                bundle.putString("Adaptor", event.adapter)

                FirebaseLogger.logEvent("AD3_MAX_Load_Success", bundle)
            }
            is AdEvent.LoadStart -> {
                FirebaseLogger.logEvent("AD3_MAX_Load_Start")
            }
            is AdEvent.Showed -> {
            }
        }
    }

    /**
     * With backoff 3,600,000, an ad loaded 70 minutes ago is past the one-hour ttl and so is not
     * fresh. If the last request was 55 minutes ago, 3,300,000 ≥ 3,600,000 − 600,000, so it
     * reloads. A negative loadedAtMillis means nothing has loaded yet and forces a load regardless
     * of backoff.
     */
    internal fun shouldReload(loadedAtMillis: Long, lastRequestMillis: Long, now: Long = System.currentTimeMillis(), ttlMillis : Long = 3600_000, backoff : Long = backoffMillis) : Boolean  {
        //is ads disabled
        if (AdSettings.isAdsDisabled(context)) {
            return false
        }

        //if it is a new ads
        if (loadedAtMillis < 0L) {
            return true
        }

        //the loaded ad is fresh when it is within the ttl and the mediation reports it ready
        val hasFreshAd = now - loadedAtMillis <= ttlMillis && adSlot.isReady()

        //check if it is overtime
        val backoffReady =
            lastRequestMillis < 0L || now - lastRequestMillis >= backoff - refreshMarginMillis

        return !hasFreshAd && backoffReady
    }
}
