package ads.applovin

import android.app.Activity
import android.os.Looper
import androidx.startup.InitializationProvider
import app.ads.mediation.AdErrorCode204
import app.ads.mediation.AdErrorNeg1009
import app.ads.mediation.AdErrorNeg5200
import app.ads.mediation.AdEvent
import app.ads.mediation.toAdException
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.StandInAdServer
import com.dorvira.picnic.R
import java.util.Collections
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Before
import app.common.InterstitialLifecycleObserver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until the condition holds (the ad classes also work on Dispatchers.Default). */
internal fun idleUntil(timeoutMillis: Long = 15_000, condition: () -> Boolean) {
    // The deadline uses wall-clock time, so the default of 15_000 means at most about 15 s of real
    // waiting.
    val end = System.currentTimeMillis() + timeoutMillis
    while (!condition() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        // The sleep gives work on Dispatchers.Default time to post to the main looper before the
        // next idle.
        Thread.sleep(10)
    }
}

/**
 * The ad units and the poller are process-wide and outlive a test, with collectors whose main-looper work the
 * test's end dropped; a test starts, and leaves the next one, with fresh ones, as a new process would.
 */
internal fun freshAdUnits() = listOf(AdUnitRegistry::class.java, InterstitialAdManager::class.java, InterstitialLifecycleObserver::class.java)
    .forEach { it.getDeclaredField("instance").apply { isAccessible = true }.set(null, null) }

@RunWith(RobolectricTestRunner::class)
class AdsTest {
    @Before
    fun freshAds() = freshAdUnits()

    @After
    fun fillAgain() {
        StandInAdServer.failLoadsWith(null)
        freshAdUnits()
    }

    @Test
    fun startInitializesTheSdkAndThePollerLoadsTheInterstitialOnceTheAppStarts() {
        val app = RuntimeEnvironment.getApplication()
        // Robolectric creates no manifest provider by itself; Android creates this one before App
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.dorvira.picnic.androidx-startup")
        // Starts SDK initialisation, which reports as initialized immediately here.
        AppLovinInitializer.start(app)
        assertTrue(AppLovinInitializer.getInstance(app).isInitialized())

        val slot = AdUnitRegistry.getInstance(app).getAdUnit(app.getString(R.string.max_ad_interstitial))
        // Starting any activity counts as the app starting, which lets the poller load the
        // interstitial.
        Robolectric.buildActivity(Activity::class.java).setup()
        idleUntil { slot.isReady() }
        assertTrue(slot.isReady())
    }

    @Test
    fun gateShowsALoadedAdAndFindsAFailedOneNotReady() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // A controller built directly on a made-up unit id, outside the registry.
        val slot = MaxInterstitialController(activity, "gate-unit")
        // Synchronized because events can arrive from background threads while the test thread
        // reads the list.
        val events = Collections.synchronizedList(mutableListOf<AdEvent>())
        val scope = CoroutineScope(Dispatchers.Unconfined)
        // UNDISPATCHED on Unconfined subscribes before launch returns, so the LoadStart of the
        // load below is not missed.
        scope.launch(start = CoroutineStart.UNDISPATCHED) { slot.events().collect { events.add(it) } }

        slot.load(5_000)
        idleUntil { slot.isReady() }
        slot.show(activity)
        idleUntil { events.any { it is AdEvent.Dismissed } }
        // Each event is emitted from its own coroutine, so two that come back to back (the stand-in answers a load
        // at once, and a show's two at once) may come in either order.
        assertEquals(setOf(AdEvent.LoadStart::class, AdEvent.LoadSucceed::class), events.take(2).map { it::class }.toSet())
        assertEquals(setOf(AdEvent.Showed::class, AdEvent.Dismissed::class), events.drop(2).map { it::class }.toSet())
        // A successful load records the time it filled.
        assertTrue(slot.loadedAtMillis > 0)

        // The next load fails with code -1009.
        StandInAdServer.failLoadsWith(-1009)
        slot.load(5_000)
        // Waits for the second load's two events; the list is only appended to, so the first four
        // stay in place.
        idleUntil { events.drop(4).size == 2 }
        assertEquals(setOf(AdEvent.LoadStart::class, AdEvent.LoadFailed::class), events.drop(4).map { it::class }.toSet())
        // A failed reload leaves the controller not ready, even though it showed an ad earlier.
        assertFalse(slot.isReady())
        // Cancelling stops the collector so it does not outlive the test.
        scope.cancel()
    }

    @Test
    fun errorCodesMapToTheirExceptionsAndUnknownOnesToNeg5200() {
        assertTrue(MaxError(-1009, "offline").toAdException() is AdErrorNeg1009)
        assertTrue(MaxError(204, "no fill").toAdException() is AdErrorCode204)
        // A code with no mapping becomes AdErrorNeg5200, whose message carries both the code and
        // the text.
        val unknown = MaxError(-1, "odd").toAdException()
        assertTrue(unknown is AdErrorNeg5200)
        assertEquals("Unknown error code: -1, message: odd", unknown.message)
    }
}
