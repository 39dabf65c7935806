/*
 * Drives the reward dialog fragment through its online and offline states on a Robolectric
 * activity. The open helper sets the connectivity shadow first, then shows the dialog and drains
 * the main looper, so the dialog's first network check already sees the chosen state. Online, the
 * tests wait for the second-action button to appear and then either watch the ad, which disables
 * ads and dismisses the dialog, or close the dialog, which destroys the loaded ad. Offline, the
 * content text shows and the watch button stays hidden.
 */
package app.rewarddialog

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import ads.applovin.idleUntil
import app.ads.settings.AdSettings
import com.applovin.mediation.ads.MaxRewardedAd
import com.dorvira.picnic.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class RewardDialogFragmentTest {
    /**
     * The capabilities start with no transport; adding WIFI is the only difference between the
     * online and offline cases.
     */
    private fun open(online: Boolean): Pair<FragmentActivity, RewardDialogFragment> {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val cm = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val caps = ShadowNetworkCapabilities.newInstance()
        if (online) shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        // Binds the capabilities to the network the manager reports as active, so a lookup through
        // activeNetwork finds them.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        val dialog = RewardDialogFragment()
        dialog.show(activity.supportFragmentManager, RewardDialogFragment.TAG)
        shadowOf(Looper.getMainLooper()).idle()
        return activity to dialog
    }

    /**
     * The views live in the dialog's window, hence requireDialog(); the !! makes a missing id fail
     * right here.
     */
    private fun RewardDialogFragment.view(id: Int): View = requireDialog().findViewById<View>(id)!!

    @Test
    fun onlineTheAdLoadsAndWatchingItRemovesAds() {
        var dismissed = false
        val (activity, dialog) = open(online = true)
        // idleUntil keeps running the looper until the watch button shows, and by then the
        // progress bar must be GONE.
        idleUntil { dialog.view(R.id.i_share_button_second_action).visibility == View.VISIBLE }
        assertEquals(View.GONE, dialog.view(R.id.i_share_progress_bar).visibility)

        // The reward arrives after later looper work, so the test waits on the ads-disabled flag
        // rather than idling a fixed amount.
        dialog.view(R.id.i_share_button_second_action).performClick()
        idleUntil { AdSettings.isAdsDisabled(activity) }
        assertTrue(AdSettings.isAdsDisabled(activity))
        assertFalse(dialog.isAdded)
    }

    @Test
    fun closingTheDialogBeforeWatchingReleasesItsAd() {
        val (activity, dialog) = open(online = true)
        idleUntil { dialog.view(R.id.i_share_button_second_action).visibility == View.VISIBLE }
        // The first-action button closes the dialog without watching.
        dialog.view(R.id.i_share_button_action).performClick()
        // The loaded ad was destroyed, so the unit's next instance holds none.
        assertFalse(MaxRewardedAd.getInstance(activity.getString(R.string.rewarded_id), activity).isReady)
    }

    @Test
    fun offlineItShowsTheNetworkAlert() {
        val (_, dialog) = open(online = false)
        // Offline, the content text appears and the watch button stays GONE, so no ad can be
        // started.
        idleUntil { dialog.view(R.id.i_share_content_text).visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, dialog.view(R.id.i_share_content_text).visibility)
        assertEquals(View.GONE, dialog.view(R.id.i_share_button_second_action).visibility)
    }
}
