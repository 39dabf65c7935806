package com.dorvira.picnic.ui.home

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.Camera
import android.provider.Settings
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.camera.settings.CameraSelector
import app.camera.settings.ZoomLevel
import com.dorvira.camera_common.camera1.view.CameraViewEx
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

    private val permissions = arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES)
    private val clock = TestScheduler()

    @Before
    fun system() {
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK; orientation = 90 })
        ShadowCamera.addCameraInfo(1, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT; orientation = 270 })
        // The camera ids live on process-wide enum constants, scanned once per process; a new selector rescans them.
        CameraSelector(0)
        MediaStoreStandIn.register()
        RxJavaPlugins.setComputationSchedulerHandler { clock }
    }

    @After
    fun reset() = RxJavaPlugins.reset()

    /** Starts the screen, gives it focus and runs the GL thread's surface callbacks on the preview. */
    private fun open(): HomeActivity {
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        activity.onWindowFocusChanged(true)
        ShadowLooper.idleMainLooper()
        val preview = activity.findViewById<CameraViewEx>(2131361980)!!
        val renderer = CameraViewEx::class.java.getDeclaredField("renderer").apply { isAccessible = true }.get(preview)
                as android.opengl.GLSurfaceView.Renderer
        // The GL thread hands its GL10 and the surface's size; Robolectric's GL draws nothing, so every call answers nothing.
        val gl = java.lang.reflect.Proxy.newProxyInstance(javaClass.classLoader, arrayOf(GL10::class.java)) { _, _, _ -> null } as GL10
        renderer.onSurfaceCreated(gl, null)
        renderer.onSurfaceChanged(gl, preview.width, preview.height)
        ShadowLooper.idleMainLooper()
        return activity
    }

    /** Answers the pending permission request the way the system's dialog does. */
    private fun answer(activity: HomeActivity, result: Int) {
        val asked = shadowOf(activity).lastRequestedPermission.requestedPermissions
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent()
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(asked.size) { result }))
        ShadowLooper.idleMainLooper()
    }

    /** Idles the main looper until [done], while the save runs on its worker threads (the wall clock: Robolectric's stands still). */
    private fun waitFor(done: () -> Boolean) {
        val end = System.nanoTime() + 30_000_000_000L
        while (!done() && System.nanoTime() < end) { ShadowLooper.idleMainLooper(); Thread.sleep(10) }
    }

    @Test
    fun missingPermissionsShowTheNoticeThenDenialGoesToAppSettingsAndAsksAgainOnReturn() {
        val activity = open()
        val label = activity.findViewById<TextView>(R.id.permission_label)!!
        assertEquals(View.VISIBLE, label.visibility)
        assertEquals("[${activity.getString(R.string.notice)} ${activity.getString(R.string.permission)}]", label.text)

        answer(activity, PackageManager.PERMISSION_DENIED)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        val settings = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.action)

        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null)
        ShadowLooper.idleMainLooper()
        shadowOf(activity.application).grantPermissions(*permissions)
        answer(activity, PackageManager.PERMISSION_GRANTED)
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
        state.shutterListeners += object : CameraState.ShutterListener { override fun onShutter() { ended++ } }
        state.pathListeners += object : CameraState.PathListener { override fun onPathChanged(path: String) { ended++ } }
        state.setFocusMode(ZoomLevel.THREE)
        val activity = open()

        activity.findViewById<View>(R.id.shutterView)!!.performClick()
        clock.advanceTimeBy(2, TimeUnit.SECONDS)
        ShadowLooper.idleMainLooper()
        assertEquals("1", activity.findViewById<TextView>(2131361979)!!.text.toString())
        assertEquals(0, ended)
        clock.advanceTimeBy(1, TimeUnit.SECONDS)
        waitFor { ended > 0 }
        clock.advanceTimeBy(10, TimeUnit.SECONDS)
        ShadowLooper.idleMainLooper()
        assertEquals(1, ended)
    }

    @Test
    fun backDuringTheCountdownCancelsTheCaptureAndBackAfterItLeaves() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*permissions)
        App.cameraState.setFocusMode(ZoomLevel.TEN)
        val activity = open()
        val keepScreenOn = { activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0 }
        val count = activity.findViewById<TextView>(2131361979)!!

        activity.findViewById<View>(R.id.shutterView)!!.performClick()
        clock.advanceTimeBy(1, TimeUnit.SECONDS)
        ShadowLooper.idleMainLooper()
        assertEquals("9", count.text.toString())
        assertTrue(keepScreenOn())

        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        clock.advanceTimeBy(20, TimeUnit.SECONDS)
        ShadowLooper.idleMainLooper()
        assertEquals("9", count.text.toString())
        assertFalse(keepScreenOn())
        assertTrue(activity.findViewById<View>(R.id.shutterView)!!.isEnabled)
        assertFalse(activity.isFinishing)

        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(activity.isFinishing)
    }
}
