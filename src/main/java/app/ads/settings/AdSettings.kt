package app.ads.settings

import android.content.Context
import ads.applovin.ConfigValues
import app.ads.mediation.AdType
import com.dorvira.picnic.App

/**
 * The ad policy of every screen. A full-screen ad shows at most once per ad interval (the remote
 * config's backoff); a watched reward makes the app ad-free for one interval; the intro ad loaded
 * at start-up takes the place of the first interstitial that finds it ready. Times are kept in the
 * "AdSettings" preferences, the intro state in memory.
 */
object AdSettings {
    private const val PREFS = "AdSettings"
    private const val KEY_LAST_AD = "last_ad_millis"
    private const val KEY_REWARD = "reward_millis"

    @Volatile
    private var introPending = false

    private fun prefs(context: Context = App.getAppContext()) =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    private fun withinInterval(since: Long, context: Context): Boolean =
        since >= 0 && System.currentTimeMillis() - since < ConfigValues.getBackoffMillis(context) * 1000

    /** Start-up is about to load the intro ad. */
    fun prepare() {
        introPending = true
    }

    fun isIntroAdEnabled(): Boolean = introPending

    fun isIntroReady(): Boolean = isIntroAdEnabled()

    fun resetIntroState() {
        introPending = false
    }

    fun onAdShown(type: AdType) {
        prefs().edit().putLong(KEY_LAST_AD, System.currentTimeMillis()).apply()
        if (type == AdType.INTRO) resetIntroState()
    }

    fun markAdShown(type: AdType) = onAdShown(type)

    fun recordShown(type: AdType) = onAdShown(type)

    /** When the last full-screen ad was shown, or -1. */
    fun lastRequestMillis(): Long = prefs().getLong(KEY_LAST_AD, -1L)

    /** A watched reward restarts the ad-free time. */
    fun resetTime() {
        prefs().edit().putLong(KEY_REWARD, System.currentTimeMillis()).apply()
    }

    fun onRewardGranted() = resetTime()

    fun isAdsDisabled(context: Context): Boolean =
        withinInterval(prefs(context).getLong(KEY_REWARD, -1L), context)

    fun isAdDisabled(context: Context): Boolean = isAdsDisabled(context)

    fun isPremium(context: Context): Boolean = isAdsDisabled(context)

    /** The user's earned ad-free time: the intro ad is then neither loaded nor shown. */
    fun isConsentGiven(context: Context): Boolean = isAdsDisabled(context)

    fun isPermissionGranted(context: Context): Boolean = isAdsDisabled(context)

    fun shouldSkipAd(context: Context): Boolean =
        isAdsDisabled(context) || withinInterval(lastRequestMillis(), context)

    fun hasDisplayedAd(context: Context): Boolean = shouldSkipAd(context)

    /** The "remove ads" reward is offered after an ad unless the app is ad-free already. */
    fun shouldShowRewardDialog(): Boolean = !isAdsDisabled(App.getAppContext())

    fun isRewardDialogEnabled(): Boolean = shouldShowRewardDialog()

    fun shouldShowAdRemovalDialog(): Boolean = shouldShowRewardDialog()

    fun isListAddEnabled(): Boolean = shouldShowRewardDialog()

    fun isAvailable(): Boolean = shouldShowRewardDialog()
}
