/*
 * Checks that IntentLauncher turns each Destination into the right intent under the right request
 * code. Launches from an activity are read back one at a time with the shadow's
 * nextStartedActivityForResult. Launches from a fragment are also answered with receiveResult, so
 * ResultFragment records which code each result is routed under. The collected intents are then
 * compared for target class, extras, action and data.
 */
package app.navigation.intents

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.dorvira.picnic.R
import com.dorvira.picnic.ui.front.FrontActivity
import com.dorvira.picnic.ui.gallery.GalleryActivity
import com.dorvira.picnic.ui.home.HomeActivity
import com.dorvira.picnic.ui.licence.LicenceActivity
import com.dorvira.picnic.ui.photo.main.PhotoMainActivity
import com.dorvira.picnic.ui.photo.share.PhotoShareActivity
import com.dorvira.picnic.ui.setting.SettingActivity
import com.dorvira.picnic.ui.webview.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class IntentLauncherTest {

    /** Records the request code that each result comes back under, as the screens' fragments do. */
    class ResultFragment : Fragment() {
        /**
         * Request codes in the order the results arrive.
         */
        val answered = mutableListOf<Int>()
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            answered += requestCode
        }
    }

    @Test
    fun eachDestinationStartsItsScreenUnderItsRequestCode() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val shadow = shadowOf(activity)
        val pkg = activity.packageName

        // From an activity: the intent goes out under the destination's own request code.
        val plain = listOf(
            Destination.FrontDestination to 1000, Destination.HomeDestination to 1001,
            Destination.SettingDestination to 1004, Destination.WebViewDestination to 1005,
            Destination.LicenceDestination to 1007, Destination.WebPageDestination to 1010,
            Destination.AppSettingsDestination to 2000, Destination.AppSettingsAltDestination to 2001,
            Destination.AppSettingsFallbackDestination to 2002, Destination.LocationSettingsDestination to 3001,
            Destination.RateAppDestination to 3006)
        // Each launch is read back before the next one, so every intent is paired with its own
        // code.
        val started = plain.map { (destination, code) ->
            IntentLauncher.launch(activity, destination)
            val next = shadow.nextStartedActivityForResult
            assertEquals(code, next.requestCode)
            next.intent
        }
        // Only the first six destinations name a screen. WebView and WebPage both open
        // WebViewActivity and are told apart by their url_res_id extra.
        assertEquals(
            listOf(FrontActivity::class.java, HomeActivity::class.java, SettingActivity::class.java, WebViewActivity::class.java,
                LicenceActivity::class.java, WebViewActivity::class.java).map { it.name },
            started.take(6).map { it.component!!.className })
        assertEquals(R.string.url_make_artificial_intelligence_photo, started[3].getIntExtra("url_res_id", 0))
        assertEquals(R.string.url_privacy_web_policy, started[5].getIntExtra("url_res_id", 0))
        // The three app-settings destinations, indices 6 to 8, each produce the same
        // details-settings intent for this package.
        started.subList(6, 9).forEach {
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, it.action)
            assertEquals("package:$pkg", it.dataString)
        }
        // Index 9 opens the system location settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started[9].action)
        // No store app here: the web listing.
        assertEquals("https://play.google.com/store/apps/details?id=$pkg", started[10].dataString)

        // From a fragment with extras: the result comes back to the fragment under the destination's code.
        val fragment = ResultFragment()
        // Added without a view and committed at once, so it is attached before it launches
        // anything.
        activity.supportFragmentManager.beginTransaction().add(fragment, "f").commitNow()
        // A content URI under the app's own provider authority, as a shared image would have.
        val image = Uri.parse("content://${activity.getString(R.string.provider_authority)}/files/a.jpg")
        val withExtra = listOf(
            Destination.GalleryDestination to GalleryActivityExtra(HomeActivity::class.java, true),
            Destination.PhotoMainDestination to PhotoActivityExtra(3, "bucket", "/a.jpg", true, GalleryActivity::class.java),
            Destination.ShareFileDestination to ShareExtra(image))
        val intents = withExtra.map { (destination, extra) ->
            IntentLauncher.launch(fragment, destination, extra)
            val intent = shadow.nextStartedActivityForResult.intent
            // Answering the launch sends the result back through the activity, which routes it to
            // the fragment.
            shadow.receiveResult(intent, Activity.RESULT_OK, null)
            intent
        }
        // 1002 for the gallery, 1003 for the photo screen and 3004 for sharing.
        assertEquals(listOf(1002, 1003, 3004), fragment.answered)

        val gallery = intents[0]
        assertEquals(GalleryActivity::class.java.name, gallery.component!!.className)
        // The caller travels as a Class object in a serializable extra.
        assertEquals(HomeActivity::class.java, gallery.getSerializableExtra("CALLER_CLASS"))
        assertEquals(true, gallery.getBooleanExtra("SHOULD_SHOW_AD_REMOVAL_DIALOG", false))

        val photo = intents[1]
        assertEquals(PhotoMainActivity::class.java.name, photo.component!!.className)
        // Each extra is checked in the order PhotoActivityExtra's arguments were given.
        assertEquals(listOf<Any?>(3, "bucket", "/a.jpg", true, GalleryActivity::class.java),
            listOf(photo.getIntExtra("POSITION", 0), photo.getStringExtra("FOLDER_BUCKET_ID"), photo.getStringExtra("IMAGE_PATH"),
                photo.getBooleanExtra("OPEN_FILTER", false), photo.getSerializableExtra("CALLER_CLASS")))

        // Sharing: a chooser around ACTION_SEND with the image, leaving out the app's own share screen.
        val chooser = intents[2]
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals(image, send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        // The first excluded component is the app's share screen.
        assertEquals(PhotoShareActivity::class.java.name,
            (chooser.getParcelableArrayExtra(Intent.EXTRA_EXCLUDE_COMPONENTS)!![0] as android.content.ComponentName).className)
    }
}
