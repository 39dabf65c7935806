package ads

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import ads.applovin.AdUnitRegistry
import ads.applovin.freshAdUnits
import ads.applovin.idleUntil
import app.ads.settings.AdSettings
import app.navigation.intents.Destination
import app.navigation.intents.PhotoActivityExtra
import com.applovin.mediation.ads.StandInAdServer
import com.dorvira.camera_common.media.service.MediaManager
import com.dorvira.picnic.App
import com.dorvira.picnic.R
import com.dorvira.picnic.model.Config
import com.dorvira.picnic.model.UserAgree
import com.dorvira.picnic.ui.front.FrontActivity
import com.dorvira.picnic.ui.gallery.GalleryActivity
import com.dorvira.picnic.ui.photo.main.PhotoMainActivity
import com.dorvira.picnic.ui.setting.SettingActivity
import com.dorvira.picnic.ui.splash.SplashActivity
import mediastore.MediaStoreStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/** The ad jobs run from their screens against the AppLovin stand-in. */
@RunWith(RobolectricTestRunner::class)
class AdGatesTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Running both before and after means a test neither inherits ad instances from the last test
     * nor leaves its own for the next.
     */
    @Before
    @After
    fun freshAds() = freshAdUnits()

    /**
     * A test that stalls or fails loads would otherwise leave the shared server in that state for
     * the next test.
     */
    @After
    fun answerAgain() {
        StandInAdServer.failLoadsWith(null)
        StandInAdServer.answerLoads(true)
    }

    /**
     * Matches by prefix, so any params after the name are ignored, and an event whose name only
     * begins with the given one also counts.
     */
    private fun logged(event: String) = ShadowLog.getLogsForTag("FirebaseAnalytics").any { it.msg.startsWith("event $event") }

    /** Loads the interstitial under the unit the app's poller keeps loaded; a failed load leaves it not ready. */
    private fun loadInterstitial(fails: Boolean) {
        // Null clears the failure, so the load fills.
        StandInAdServer.failLoadsWith(if (fails) 204 else null)
        val slot = AdUnitRegistry.getInstance(app).getAdUnit(app.getString(R.string.max_ad_interstitial))
        slot.load(5_000)
        // Waits for readiness to settle at the expected value: true after a fill, false after a
        // failure.
        idleUntil { slot.isReady() != fails }
    }

    @Test
    fun frontStartShowsTheInterstitialWhenReadyAndOtherwiseGoesOnToTheGallery() {
        // Registers the raw video with ShadowMediaPlayer as 4000 ms long with no preparation
        // delay, so a player given this source can prepare.
        val video = Uri.parse("android.resource://${app.packageName}/${R.raw.plants}")
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, video), ShadowMediaPlayer.MediaInfo(4000, 0))
        // With the intro state reset, the intro ad is disabled, so only the start button's
        // interstitial gate is in play.
        AdSettings.resetIntroState()
        val front = Robolectric.buildActivity(FrontActivity::class.java).setup().get()
        // Drains whatever the front screen started during setup, so start() sees only the activity
        // its click starts.
        shadowOf(front).nextStartedActivity
        // Clicks the second entrance, waits until an activity is started, then takes it.
        fun start(): Intent {
            front.requireViewById<View>(R.id.front_entrance_second).performClick()
            idleUntil { shadowOf(front).peekNextStartedActivity() != null }
            return shadowOf(front).nextStartedActivity
        }

        loadInterstitial(fails = true)
        val withoutAd = start()
        assertEquals(GalleryActivity::class.java.name, withoutAd.component!!.className)
        // The failed ad was not shown, so no request time was stored and the value stays at -1, as
        // in a fresh state.
        assertEquals(-1L, AdSettings.lastRequestMillis())
        assertFalse(withoutAd.getBooleanExtra("SHOULD_SHOW_AD_REMOVAL_DIALOG", true))

        loadInterstitial(fails = false)
        val afterAd = start()
        assertEquals(GalleryActivity::class.java.name, afterAd.component!!.className)
        // only the ad's dismissal opens the gallery with the reward dialog, as the policy says
        assertTrue(afterAd.getBooleanExtra("SHOULD_SHOW_AD_REMOVAL_DIALOG", false))
    }

    @Test
    fun splashMovesOnToFrontWhenTheIntroAdNeverAnswers() {
        App.getUserAgreeManager().saveAgreeInfo(UserAgree.Type.PermissionDescription, true)
        StandInAdServer.answerLoads(false)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Right after setup nothing has started, because the splash is still waiting on the ad.
        assertNull(shadowOf(splash).peekNextStartedActivity())
        // the load times out after 6 s
        idleUntil(30_000) { shadowOf(splash).peekNextStartedActivity() != null }
        // The timeout sends the splash on to the front screen and finishes the splash.
        assertEquals(FrontActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun galleryBannerShowsOnLoadAndHidesOnFailure() {
        val controller = Robolectric.buildActivity(GalleryActivity::class.java).setup()
        val container = controller.get().requireViewById<View>(R.id.ad_container)
        idleUntil { container.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, container.visibility)

        // Later loads fail. The pause and resume makes the banner load again, and that failure
        // hides the container.
        StandInAdServer.failLoadsWith(204)
        controller.pause().resume()
        idleUntil { container.visibility == View.GONE }
        assertEquals(View.GONE, container.visibility)
    }

    @Test
    fun editorMrecShowsOnReturnOnceLoadedAndItsCloseButtonHidesIt() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        MediaStoreStandIn.register()
        MediaStoreStandIn.putImage("Trip", "a.jpg", Color.BLUE)
        assertTrue(MediaStoreStandIn.awaitImages(1))
        // The folder's bucket id and first image path are what the editor intent carries.
        val trip = MediaManager.getInstance().folders.single { it.name == "Trip" }
        val intent = Destination.PhotoMainDestination.createPhotoMainIntent(app,
            PhotoActivityExtra(0, trip.bucketId, trip.firstImagePath, false, FrontActivity::class.java))
        val controller = Robolectric.buildActivity(PhotoMainActivity::class.java, intent).setup()
        val overlay = controller.get().requireViewById<View>(R.id.mrec_overlay)
        // Waits for the event the test takes as the MREC loading; the overlay stays hidden until
        // the screen comes back.
        idleUntil { logged("AD2_MAX_Share_Success") }
        assertEquals(View.GONE, overlay.visibility)

        // A full stop-and-restart cycle is the return that reveals the loaded MREC, whose view is
        // then the container's only child.
        controller.pause().stop().restart().start().resume()
        assertEquals(View.VISIBLE, overlay.visibility)
        assertEquals(1, controller.get().requireViewById<ViewGroup>(R.id.mrec_container).childCount)
        controller.get().requireViewById<View>(R.id.mrec_close_button).performClick()
        assertEquals(View.GONE, overlay.visibility)
    }

    @Test
    fun settingsWatermarkToggleTakesARewardedAdAndTogglesOnTheReward() {
        // Starts with the watermark on, so a granted reward should turn it off.
        App.config.waterMarkSave = true
        val activity = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        // Waits for the rewarded ad's load event before pressing the toggle.
        idleUntil { logged("AD4_MAX_Load_Success") }
        activity.requireViewById<View>(R.id.water_mark_save_check).performClick()
        // Lets the toggle's dialog show before its positive button is pressed.
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { !App.config.waterMarkSave }
        // The setting is also persisted under this preference key.
        assertEquals(false, Config.preferences.getBoolean("watermark_15", true))
        // The reward also makes the app ad-free.
        assertTrue(AdSettings.isAdsDisabled(activity))
    }
}
