/*
 * Tests the AdSettings rules through the app's own AdSettings preferences. After a full-screen ad
 * is shown, ads are skipped for an interval; a reward makes the app ad-free; and a prepared intro
 * ad is taken by the next interstitial that is shown.
 */
package app.ads.settings

import android.content.Context
import app.ads.mediation.AdType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AdSettingsTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun aFullScreenAdShowsOncePerIntervalAndARewardMakesTheAppAdFree() {
        // In a fresh state no ad has been shown, so nothing is skipped and no request time is
        // stored (-1).
        assertFalse(AdSettings.shouldSkipAd(context))
        assertEquals(-1L, AdSettings.lastRequestMillis())

        AdSettings.onAdShown(AdType.INTERSTITIAL)
        assertTrue(AdSettings.shouldSkipAd(context))
        assertTrue(AdSettings.hasDisplayedAd(context))
        assertTrue(AdSettings.shouldShowRewardDialog())

        // the default interval is one hour
        context.getSharedPreferences("AdSettings", Context.MODE_PRIVATE).edit()
            .putLong("last_ad_millis", System.currentTimeMillis() - 3_600_001).apply()
        // Backdated by one hour and 1 ms, the last show is just past the interval.
        assertFalse(AdSettings.shouldSkipAd(context))

        // After resetTime the app is ad-free: ads are skipped whatever the time, and both the
        // reward dialog and availability are off.
        AdSettings.resetTime()
        assertTrue(AdSettings.isAdsDisabled(context))
        assertTrue(AdSettings.shouldSkipAd(context))
        assertFalse(AdSettings.shouldShowRewardDialog())
        assertFalse(AdSettings.isAvailable())
    }

    @Test
    fun thePreparedIntroTakesTheFirstGateThatShowsIt() {
        AdSettings.resetIntroState()
        assertFalse(AdSettings.isIntroAdEnabled())
        // Preparing and then showing an interstitial readies the intro; recording an INTRO show
        // then disables it.
        AdSettings.prepare()
        AdSettings.onAdShown(AdType.INTERSTITIAL)
        assertTrue(AdSettings.isIntroReady())
        AdSettings.recordShown(AdType.INTRO)
        assertFalse(AdSettings.isIntroAdEnabled())
    }
}
