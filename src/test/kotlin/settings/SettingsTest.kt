/*
 * Robolectric tests that build SettingActivity, click its save toggles and read back
 * Config.preferences and App.config. In the location test the clicks form a sequence. The first
 * click comes with no permission and no location service. Then both location permissions are
 * granted and GPS is enabled through shadows, and two more clicks follow, so each assertion
 * depends on the clicks before it.
 */
package settings

import android.Manifest
import android.location.LocationManager
import android.view.View
import com.dorvira.picnic.App
import com.dorvira.picnic.R
import com.dorvira.picnic.model.Config
import com.dorvira.picnic.ui.setting.SettingActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @Test
    fun locationToggleIsSavedOnlyWithPermissionAndLocationServices() {
        val app = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        val check = activity.findViewById<View>(R.id.location_save_check)!!
        check.performClick()
        // getBoolean falls back to false, so this passes whether the key was written as false or
        // never written.
        assertEquals(false, Config.preferences.getBoolean("position", false))
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        check.performClick()
        assertEquals(true, Config.preferences.getBoolean("position", false))
        check.performClick()
        assertEquals(false, App.config.positionInfoSave)
    }

    @Test
    fun watermarkToggleIsSavedWhenNoRewardIsAsked() {
        // Set first so the activity is built with the setting off, and the one click is expected
        // to store true under "watermark_15".
        App.config.waterMarkSave = false
        val activity = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.water_mark_save_check)!!.performClick()
        assertEquals(true, Config.preferences.getBoolean("watermark_15", false))
    }
}
