/*
 * Drives HomeActivity on two ShadowCamera cameras, a back one at 90 degrees and a front one at
 * 270. RxJava's computation scheduler is replaced by a TestScheduler, so countdowns and the sky
 * detector's frame requests move only when the test advances clock. The main looper is idled on
 * its own, and saves running on real worker threads are awaited by wall time in waitFor. open()
 * builds the screen, gives it focus and plays the GL thread's surface callbacks by hand. field()
 * and chains of it reach private state such as the camera, the renderer's capture queue and the
 * tilt sensor's context.
 */
package com.dorvira.picnic.ui.home

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.Camera
import android.os.SystemClock
import android.provider.Settings
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.camera.CameraDevice
import app.camera.settings.AspectRatio
import app.camera.settings.CameraSelector
import app.camera.settings.CameraSettings
import app.camera.settings.FlashMode
import app.camera.settings.ZoomLevel
import app.binding.CameraScreenBinding
import com.dorvira.camera_common.camera1.view.CameraViewEx
import com.dorvira.camera_common.camera1.view.CameraRenderer
import com.dorvira.picnic.App
import com.dorvira.picnic.R
import com.dorvira.picnic.ui.home.camera.CameraState
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.TestScheduler
import java.util.concurrent.TimeUnit
import javax.microedition.khronos.opengles.GL10
import mediastore.MediaStoreStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** The camera screen as Front's camera button opens it, on a back and a front camera. */
@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {

    /**
     * The two runtime permissions the screen asks for; most tests grant both up front so no
     * request stands in the way.
     */
    private val permissions = arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES)
    /**
     * A virtual clock for computation-scheduler work: nothing timed on it runs until advanceTimeBy
     * or triggerActions.
     */
    private val clock = TestScheduler()
    private lateinit var renderer: CameraRenderer
    /**
     * A dynamic proxy implementing GL10 whose handler returns null for every call, so the
     * renderer's callbacks can be invoked on the test thread.
     */
    private val gl = java.lang.reflect.Proxy.newProxyInstance(javaClass.classLoader, arrayOf(GL10::class.java)) { _, _, _ -> null } as GL10

    @Before
    fun system() {
        // Camera 0 faces back and camera 1 faces front; the selector below reads these.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK; orientation = 90 })
        ShadowCamera.addCameraInfo(1, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT; orientation = 270 })
        // The camera ids live on process-wide enum constants, scanned once per process; a new selector rescans them.
        CameraSelector(0)
        // The ratio lives on the process-wide CameraSettings too; a new process starts full screen, where the swipes fall inside the preview.
        App.cameraState.setAspectRatio(AspectRatio.RATIO_FULL)
        MediaStoreStandIn.register()
        // Every computation-scheduler lookup gets the TestScheduler until reset() in @After
        // restores the defaults.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
    }

    @After
    fun reset() = RxJavaPlugins.reset()

    /** Starts the screen, gives it focus and runs the GL thread's surface callbacks on the preview. */
    private fun open(): HomeActivity {
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        activity.onWindowFocusChanged(true)
        ShadowLooper.idleMainLooper()
        // The preview is looked up by a literal id and cast to CameraViewEx; its renderer is
        // private, so field() reads it.
        val preview = activity.findViewById<CameraViewEx>(2131361980)!!
        renderer = field(preview, "renderer") as CameraRenderer
        // The GL thread hands its GL10 (Robolectric's GL draws nothing, so every call answers nothing) and the surface's size.
        renderer.onSurfaceCreated(gl, null)
        // The surface gets the preview's laid-out size.
        renderer.onSurfaceChanged(gl, preview.width, preview.height)
        ShadowLooper.idleMainLooper()
        return activity
    }

    private fun field(owner: Any, name: String): Any {
        var type: Class<*> = owner.javaClass
        // Walks up the superclasses to the first one that declares the name, so inherited private
        // fields are found too.
        while (type.declaredFields.none { it.name == name }) type = type.superclass
        // The !! makes a null field value fail here.
        return type.getDeclaredField(name).apply { isAccessible = true }.get(owner)!!
    }

    /** The opened camera delivers its first preview frame, as the device does once the preview runs. */
    private fun firstFrame(activity: HomeActivity) {
        // Each name is a private field of the object before it: the fragment, its presenter, the
        // camera view, the preview, the device, and finally the android.hardware.Camera.
        val camera = listOf("presenter", "cameraView", "preview", "device", "camera")
            .fold<String, Any>(activity.supportFragmentManager.findFragmentById(R.id.fragment_container)!!, ::field)
        // Only the callback's arrival matters here, so an empty array is passed as the frame.
        shadowOf(camera as Camera).invokePreviewCallback(ByteArray(0))
        ShadowLooper.idleMainLooper()
    }

    /** Frames the sky detector has asked for and the GL thread has not served yet. */
    private fun frameRequests() = (field(renderer, "captureQueue") as java.util.Queue<*>).size

    /** Answers the pending permission request the way the system's dialog does. */
    private fun answer(activity: HomeActivity, result: Int) {
        // The names of the latest request are echoed back, each with the same result.
        val asked = shadowOf(activity).lastRequestedPermission.requestedPermissions
        // The request went out as an activity started for result; answering it with these extras
        // delivers the permission results to the activity.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent()
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(asked.size) { result }))
        ShadowLooper.idleMainLooper()
    }

    /** Idles the main looper until [done], while the save runs on its worker threads (the wall clock: Robolectric's stands still). */
    private fun waitFor(done: () -> Boolean) {
        // At most thirty seconds of real time; after that the caller's assert reports what is
        // missing.
        val end = System.nanoTime() + 30_000_000_000L
        // The short sleeps give the worker threads time between idles.
        while (!done() && System.nanoTime() < end) { ShadowLooper.idleMainLooper(); Thread.sleep(10) }
    }

    @Test
    fun missingPermissionsShowTheNoticeThenDenialGoesToAppSettingsAndAsksAgainOnReturn() {
        val activity = open()
        val label = activity.findViewById<TextView>(R.id.permission_label)!!
        // Without the permissions the notice label is visible.
        assertEquals(View.VISIBLE, label.visibility)
        // The label wraps the notice and permission strings in brackets, separated by a space.
        assertEquals("[${activity.getString(R.string.notice)} ${activity.getString(R.string.permission)}]", label.text)

        // The denial brings up the dialog whose positive button opens the app settings.
        answer(activity, PackageManager.PERMISSION_DENIED)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        val settings = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.action)

        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null)
        ShadowLooper.idleMainLooper()
        // Granted in the shadow before the repeated request is answered, so the screen's own
        // permission checks pass from here on.
        shadowOf(activity.application).grantPermissions(*permissions)
        answer(activity, PackageManager.PERMISSION_GRANTED)
        // Focus comes back as it would after the settings page, and the screen checks again and
        // hides the notice.
        activity.onWindowFocusChanged(true)
        ShadowLooper.idleMainLooper()
        assertEquals(View.INVISIBLE, label.visibility)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun theShutterWithTheTimerCountsDownToOneCapture() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*permissions)
        val state = App.cameraState
        var ended = 0
        // Both the shutter and a path change bump ended, so the final assert of 1 allows only one
        // such event from the whole countdown.
        state.shutterListeners += object : CameraState.ShutterListener { override fun onShutter() { ended++ } }
        state.pathListeners += object : CameraState.PathListener { override fun onPathChanged(path: String) { ended++ } }
        // ZoomLevel.THREE as the timer mode gives a three-second countdown: after 2 seconds the
        // count shows 1, and at 3 the capture runs.
        state.setTimerMode(ZoomLevel.THREE)
        val activity = open()

        activity.findViewById<View>(R.id.shutterView)!!.performClick()
        // Two of the three seconds pass: the count shows 1 and nothing has fired yet.
        clock.advanceTimeBy(2, TimeUnit.SECONDS)
        ShadowLooper.idleMainLooper()
        assertEquals("1", activity.findViewById<TextView>(2131361979)!!.text.toString())
        assertEquals(0, ended)
        clock.advanceTimeBy(1, TimeUnit.SECONDS)
        waitFor { ended > 0 }
        // Ten more seconds would let a second capture show up if the timer repeated.
        clock.advanceTimeBy(10, TimeUnit.SECONDS)
        ShadowLooper.idleMainLooper()
        assertEquals(1, ended)
    }

    @Test
    fun backDuringTheCountdownCancelsTheCaptureAndBackAfterItLeaves() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*permissions)
        // ZoomLevel.TEN as the timer mode gives a ten-second countdown.
        App.cameraState.setTimerMode(ZoomLevel.TEN)
        val activity = open()
        // Reads FLAG_KEEP_SCREEN_ON from the window afresh on each call.
        val keepScreenOn = { activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0 }
        val strip = activity.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.v_slider_masgic_list)!!
        val count = activity.findViewById<TextView>(2131361979)!!

        activity.findViewById<View>(R.id.shutterView)!!.performClick()
        clock.advanceTimeBy(1, TimeUnit.SECONDS)
        ShadowLooper.idleMainLooper()
        // One second in, 10 - 1 = 9 is shown and the screen is kept on.
        assertEquals("9", count.text.toString())
        assertTrue(keepScreenOn())

        // A first back during the countdown only cancels it: twenty seconds later the count is
        // still 9, the flag is cleared, the shutter is enabled, the strip is no longer frozen and
        // the activity stays.
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        clock.advanceTimeBy(20, TimeUnit.SECONDS)
        ShadowLooper.idleMainLooper()
        assertEquals("9", count.text.toString())
        assertFalse(keepScreenOn())
        assertTrue(activity.findViewById<View>(R.id.shutterView)!!.isEnabled)
        assertFalse(strip.isLayoutFrozen)
        assertFalse(activity.isFinishing)

        // With no countdown running, back leaves the screen.
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theVolumeKeyTakesOnePictureWithTheScreenKeptOnWhileCapturing() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*permissions)
        var saved = 0
        var written = false
        App.cameraState.saveListeners += object : CameraState.SaveListener { override fun onSaved(path: String) { saved++ } }
        App.cameraState.shutterListeners += object : CameraState.ShutterListener { override fun onShutter() { written = true } }
        App.cameraState.setTimerMode(ZoomLevel.ZERO)
        val activity = open()
        val keepScreenOn = { activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0 }
        val strip = activity.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.v_slider_masgic_list)!!

        // A full down and up press of volume down works as the shutter.
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN))
        // Runs the scheduler's due work without moving time; with ZoomLevel.ZERO the capture
        // starts at once.
        clock.triggerActions()
        assertTrue(keepScreenOn())
        // The filter strip holds still while the picture is taken.
        assertTrue(strip.isLayoutFrozen)
        // written is set by the shutter listener; the save runs on worker threads, hence waitFor.
        waitFor { written }
        clock.advanceTimeBy(10, TimeUnit.SECONDS)
        ShadowLooper.idleMainLooper()
        // Exactly one save, and the screen-on flag, shutter and strip are all back to normal.
        assertEquals(1, saved)
        assertFalse(keepScreenOn())
        assertTrue(activity.findViewById<View>(R.id.shutterView)!!.isEnabled)
        assertFalse(strip.isLayoutFrozen)
    }

    @Test
    fun withTheRemoteCameraLayoutSwitchOnTheSecondLayoutOpensAndTakesAPicture() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*permissions)
        // The activated config; the defaults set below decide the camera layout switch.
        val config = App.config().getActivatedConfig()
        // A fetched config would bring the switch; the stand-in takes it as a default, beside the others.
        val others = listOf(R.string.config_applovin_max_retry_count, R.string.config_applovin_max_timeout_millis,
            R.string.config_applovin_max_backoff_millis, R.string.config_applovin_max_poll_count)
            .map(App::getString).associateWith(config::getLong)
        // The four current values read above go back in with the switch, so they keep what they
        // held.
        val layout = App.getString(R.string.config_camera_layout)
        config.setDefaultsAsync(others + (layout to true))
        try {
            var saved = 0
            App.cameraState.saveListeners += object : CameraState.SaveListener { override fun onSaved(path: String) { saved++ } }
            App.cameraState.setTimerMode(ZoomLevel.ZERO)
            val activity = open()
            val fragment = activity.supportFragmentManager.findFragmentById(R.id.fragment_container)!!
            // With the switch on, the fragment's viewBinding is a CameraScreenBinding.
            assertTrue(field(fragment, "viewBinding") is CameraScreenBinding)

            activity.findViewById<View>(R.id.shutterView)!!.performClick()
            clock.triggerActions()
            waitFor { saved > 0 }
            assertEquals(1, saved)
        } finally {
            // In finally, so the switch is turned off even when an assert fails.
            config.setDefaultsAsync(others + (layout to false))
        }
    }

    @Test
    fun theSkyDetectorShowsItsResultUntilSwipeDownResetsItAndTheAiToggleStartsItAgain() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*permissions)
        val state = App.cameraState
        // Sky on and exposure at 80, both of which the swipe must reset later.
        state.setSkySetting(true)
        state.setExposureLevel(80)
        val activity = open()
        firstFrame(activity)
        // The result view is looked up by a literal id; it shows as soon as the first frame has
        // arrived.
        val result = activity.findViewById<View>(2131362864)!!
        val message = activity.findViewById<TextView>(R.id.text_result_message)!!
        assertEquals(View.VISIBLE, result.visibility)

        // A frame a second after the start; Robolectric's GL reads it back black: no blue-led pixels, so no sky.
        clock.advanceTimeBy(1, TimeUnit.SECONDS)
        // One second on, the detector has queued exactly one frame request.
        assertEquals(1, frameRequests())
        // Drawing a frame serves the queued request on this thread.
        renderer.onDrawFrame(gl)
        // The detector's answer comes back from worker threads, so the test waits for the message.
        waitFor { message.text.isNotEmpty() }
        assertEquals(activity.getString(R.string.capture_retake), message.text.toString())

        // Flash is switched on so the swipe's reset of it can be seen.
        state.setFlashMode(FlashMode.ON)
        val t = SystemClock.uptimeMillis()
        // A downward swipe at x 150 in 80-pixel steps 10 ms apart: DOWN at 120, MOVE at 200, 280
        // and 360, UP at 440.
        for ((i, y) in listOf(120f, 200f, 280f, 360f, 440f).withIndex()) {
            activity.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10L, if (i == 0) MotionEvent.ACTION_DOWN else if (y < 440f) MotionEvent.ACTION_MOVE else MotionEvent.ACTION_UP, 150f, y, 0))
        }
        ShadowLooper.idleMainLooper()
        // The swipe turned sky off and flash off, and put exposure back to the default quality.
        assertFalse(state.skySetting)
        assertEquals(FlashMode.OFF, state.flashMode)
        assertEquals(CameraSettings.defaultQuality, state.exposureLevel)
        // With sky off, ten more seconds queue no frame request.
        clock.advanceTimeBy(10, TimeUnit.SECONDS)
        assertEquals(0, frameRequests())

        // The AI toggle turns sky back on, and one second later a frame request is queued again.
        activity.findViewById<View>(R.id.layout_filter_ai_container)!!.performClick()
        ShadowLooper.idleMainLooper()
        clock.advanceTimeBy(1, TimeUnit.SECONDS)
        assertTrue(state.skySetting)
        assertEquals(1, frameRequests())
    }

    @Test
    fun theSurfaceGoingAwayAfterTheFirstFrameReleasesTheCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*permissions)
        val activity = open()
        firstFrame(activity)
        val preview = listOf("presenter", "cameraView", "preview")
            .fold<String, Any>(activity.supportFragmentManager.findFragmentById(R.id.fragment_container)!!, ::field)
        (preview as CameraViewEx.RenderListener).onSurfaceDestroyed(null)
        // Losing the surface after the first frame has to release the device.
        assertTrue((field(preview, "device") as CameraDevice).isReleased)
    }

    @Test
    fun aSecondCameraScreenReadsTheTiltThroughItsOwnActivity() {
        // A first screen is built and fully destroyed, so the second is not the first one created
        // in this process.
        Robolectric.buildActivity(HomeActivity::class.java).setup().pause().stop().destroy()
        val second = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // Follows the tilt provider through its tracker and sensor to the context, which must be
        // the second activity itself and not the destroyed one.
        assertSame(second, listOf("tiltDegreeProvider", "tracker", "sensor", "context").fold<String, Any>(second, ::field))
    }
}
