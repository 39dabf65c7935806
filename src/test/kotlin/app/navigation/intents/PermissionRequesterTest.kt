/*
 * Drives PermissionRequester's camera request through Robolectric's shadow activity and checks
 * which callback runs for each answer: granted, rationale or denied. It also checks that a
 * listener removed from PermissionRequester stops hearing results. request() records the callback
 * that ran last. When given an answer, it replies to the recorded request as the system would,
 * otherwise it only lets the request run.
 */
package app.navigation.intents

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

@RunWith(RobolectricTestRunner::class)
class PermissionRequesterTest {

    private val camera = Manifest.permission.CAMERA

    /** Requests the camera and answers it as the user would; returns which callback ran. */
    private fun request(activity: FragmentActivity, answer: Int?): String {
        // Stays "none" if no callback runs.
        var outcome = "none"
        PermissionRequester.CameraPermission().requestPermissions(
            activity = activity,
            onGranted = { outcome = "granted" },
            onShowRationale = { outcome = "rationale" },
            onDenied = { outcome = "denied $it" })
        ShadowLooper.idleMainLooper()
        // A null answer means no prompt is answered, which fits cases where the permission is
        // already held.
        if (answer != null) {
            val asked = shadowOf(activity).lastRequestedPermission
            assertEquals(listOf(camera), asked.requestedPermissions.toList())
            // Answered the way the system does, which also ends the activity's pending request.
            val result = Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, arrayOf(camera))
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, intArrayOf(answer))
            // dispatchRequestPermissionsResult is not public, so it is reached by reflection with
            // the request code the shadow recorded.
            ReflectionHelpers.callInstanceMethod<Unit>(activity, "dispatchRequestPermissionsResult",
                ClassParameter.from(Int::class.javaPrimitiveType, asked.requestCode), ClassParameter.from(Intent::class.java, result))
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
        // With the rationale flag on, a denial reaches onShowRationale rather than onDenied.
        assertEquals("rationale", request(activity, PackageManager.PERMISSION_DENIED))

        // Denied for good: the denied names, for the settings dialog.
        packageManager.setShouldShowRequestPermissionRationale(camera, false)
        // onDenied receives the list of denied names, shown here through the list's toString.
        assertEquals("denied [$camera]", request(activity, PackageManager.PERMISSION_DENIED))

        // Back from the settings and asked again on the same screen: each answer is a fresh one.
        assertEquals("granted", request(activity, PackageManager.PERMISSION_GRANTED))
        // Once the app really holds the camera, hasPermissions is true and a request needs no
        // answer to reach onGranted.
        shadowOf(activity.application).grantPermissions(camera)
        assertEquals(true, PermissionRequester.CameraPermission().hasPermissions(activity))
        assertEquals("granted", request(activity, null))
    }

    @Test
    fun aRemovedListenerHearsNoMoreResults() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        shadowOf(activity.application).grantPermissions(camera)
        val heard = mutableListOf<List<String>>()
        // The listener is handed the list of permission names of each result.
        val listener = PermissionRequester.PermissionListener { heard.add(it) }
        PermissionRequester.addListener(listener)
        request(activity, null)
        PermissionRequester.removeListener(listener)
        request(activity, null)
        // Only the call made before removal was heard, with just the camera in it.
        assertEquals(listOf(listOf(camera)), heard)
    }
}
