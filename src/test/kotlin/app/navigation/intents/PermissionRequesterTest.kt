package app.navigation.intents

import android.Manifest
import android.content.pm.PackageManager
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class PermissionRequesterTest {

    private val camera = Manifest.permission.CAMERA

    /** Requests the camera and answers it as the user would; returns which callback ran. */
    private fun request(activity: FragmentActivity, answer: Int?): String {
        var outcome = "none"
        PermissionRequester.CameraPermission().requestPermissions(
            activity = activity,
            onGranted = { outcome = "granted" },
            onShowRationale = { outcome = "rationale" },
            onDenied = { outcome = "denied $it" })
        ShadowLooper.idleMainLooper()
        if (answer != null) {
            val asked = shadowOf(activity).lastRequestedPermission
            assertEquals(listOf(camera), asked.requestedPermissions.toList())
            activity.onRequestPermissionsResult(asked.requestCode, arrayOf(camera), intArrayOf(answer))
            ShadowLooper.idleMainLooper()
        }
        return outcome
    }

    @Test
    fun eachAnswerReachesItsCallback() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val packageManager = shadowOf(activity.packageManager)

        // Denied, and the system lets the app explain: the rationale.
        packageManager.setShouldShowRequestPermissionRationale(camera, true)
        assertEquals("rationale", request(activity, PackageManager.PERMISSION_DENIED))

        // Denied for good: the denied names, for the settings dialog.
        packageManager.setShouldShowRequestPermissionRationale(camera, false)
        assertEquals("denied [$camera]", request(activity, PackageManager.PERMISSION_DENIED))

        // Granted by the user, then already held: granted without asking again.
        val next = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        assertEquals("granted", request(next, PackageManager.PERMISSION_GRANTED))
        shadowOf(activity.application).grantPermissions(camera)
        assertEquals(true, PermissionRequester.CameraPermission().hasPermissions(activity))
        assertEquals("granted", request(activity, null))
    }
}
