/*
 * Builds the Intent for each navigation target and pairs it with a request code that callers can
 * use when starting it for a result. Each nested object fixes one target. Those marked Internal
 * open this app's own activities, mostly with FLAG_ACTIVITY_CLEAR_TOP. Those marked External open
 * system settings, the store listing or a share target. Targets that need data override
 * createIntentWithExtra and cast the ActivityExtra to their own type, while the rest ignore the
 * extra and return createIntent; every request code in this class is distinct.
 */
package app.navigation.intents

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import android.provider.Settings
import com.dorvira.picnic.R
import com.dorvira.picnic.provider.PicnicFileProvider
import com.dorvira.picnic.ui.front.FrontActivity
import com.dorvira.picnic.ui.gallery.GalleryActivity
import com.dorvira.picnic.ui.home.HomeActivity
import com.dorvira.picnic.ui.licence.LicenceActivity
import com.dorvira.picnic.ui.photo.main.PhotoMainActivity
import com.dorvira.picnic.ui.setting.SettingActivity
import com.dorvira.picnic.ui.webview.WebViewActivity

/**
 * [Destination]은 앱 내부 화면 및 외부 화면으로 이동하기 위한 목적지와 요청 코드를 정의합니다.
 *
 * 인텐트 플래그(intent.flag)는 각 목적지의 인텐트 생성 시 설정됩니다.
 */
sealed class Destination(private val origin: Visibility, val requestCode: Int) {

    /**
     * Each override builds and returns a new Intent on every call, and the objects hold no mutable
     * state between calls.
     */
    abstract fun createIntent(context: Context): Intent
    /**
     * The default ignores extra and delegates to createIntent. Targets that read extras override
     * this, and they throw ClassCastException when given a different ActivityExtra subtype.
     */
    open fun createIntentWithExtra(context: Context, extra: ActivityExtra): Intent {
        return createIntent(context)
    }

    object FrontDestination : Destination(origin = Visibility.Internal, requestCode = 1000) {
        override fun createIntent(context: Context): Intent {
            val frontIntent = Intent(context, FrontActivity::class.java)
            // Assigning flags replaces any earlier value, so CLEAR_TASK is set first and CLEAR_TOP
            // is then added, leaving both bits set.
            frontIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
            frontIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            return frontIntent
        }
    }

    object HomeDestination : Destination(origin = Visibility.Internal, requestCode = 1001) {
        override fun createIntent(context: Context): Intent {
            return Intent(context, HomeActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
        }

    }

    object SettingDestination : Destination(origin = Visibility.Internal, requestCode = 1004) {
        override fun createIntent(context: Context): Intent {
            return Intent(context, SettingActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
        }
    }

    object WebPageDestination : Destination(origin = Visibility.Internal, requestCode = 1010) {
        override fun createIntent(context: Context): Intent {
            return Intent(context, WebViewActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                // This passes a string resource id, not the URL text, so the receiving activity
                // must resolve it. WebViewDestination uses the same key and differs only in the
                // resource and the request code.
                putExtra("url_res_id", R.string.url_privacy_web_policy)
            }
        }
    }

    object WebViewDestination : Destination(origin = Visibility.Internal, requestCode = 1005) {
        override fun createIntent(context: Context): Intent {
            return Intent(context, WebViewActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                putExtra("url_res_id", R.string.url_make_artificial_intelligence_photo)
            }
        }
    }

    object LicenceDestination : Destination(origin = Visibility.Internal, requestCode = 1007) {
        override fun createIntent(context: Context): Intent {
            return Intent(context, LicenceActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
        }
    }

    object PhotoMainDestination : Destination(origin = Visibility.Internal, requestCode = 1003) {
        override fun createIntent(context: Context): Intent {
            // No flags are set here, so CLEAR_TOP is present only when the intent goes through
            // createPhotoMainIntent.
            return Intent(context, PhotoMainActivity::class.java)
        }

        override fun createIntentWithExtra(context: Context, extra: ActivityExtra): Intent {
            return createPhotoMainIntent(context, extra as PhotoActivityExtra)
        }

        fun createPhotoMainIntent(context: Context, extra: PhotoActivityExtra): Intent {
            val photoIntent = createIntent(context)
            photoIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            // The keys are plain strings that the receiving activity must read under the same
            // names. CALLER_CLASS is also used as a key by the gallery intent.
            photoIntent.putExtra("POSITION", extra.position)
            photoIntent.putExtra("FOLDER_BUCKET_ID", extra.bucketId)
            photoIntent.putExtra("IMAGE_PATH", extra.firstImagePath)
            photoIntent.putExtra("OPEN_FILTER", extra.openFilter)
            photoIntent.putExtra("CALLER_CLASS", extra.callerActivity)
            return photoIntent
        }
    }

    object GalleryDestination : Destination(origin = Visibility.Internal, requestCode = 1002) {
        override fun createIntent(context: Context): Intent {
            return Intent(context, GalleryActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
        }

        override fun createIntentWithExtra(context: Context, extra: ActivityExtra): Intent {
            return createGalleryIntent(context, extra as GalleryActivityExtra)
        }

        fun createGalleryIntent(context: Context, extra: GalleryActivityExtra): Intent {
            return createIntent(context).apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                // callerClass is a Class, so it is stored through the Serializable putExtra
                // overload.
                putExtra("CALLER_CLASS", extra.callerClass)
                putExtra("SHOULD_SHOW_AD_REMOVAL_DIALOG", extra.shouldShowAdRemovalDialog)
            }
        }
    }

    object AppSettingsDestination : Destination(origin = Visibility.External, requestCode = 2000) {
        override fun createIntent(context: Context): Intent {
            return Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                // For example, a package name of a.b gives the data package:a.b, which points the
                // details screen at this app.
                data = Uri.parse("package:${context.packageName}")
            }
        }
    }

    object AppSettingsAltDestination :
        Destination(origin = Visibility.External, requestCode = 2001) {
        override fun createIntent(context: Context): Intent {
            // This returns the same intent as AppSettingsDestination. Only requestCode 2001
            // differs, which lets a result handler tell which launch returned.
            return AppSettingsDestination.createIntent(context)
        }
    }

    object AppSettingsFallbackDestination :
        Destination(origin = Visibility.External, requestCode = 2002) {
        override fun createIntent(context: Context): Intent {
            // The intent is identical again and is told apart only by requestCode 2002.
            return AppSettingsDestination.createIntent(context)
        }
    }

    object LocationSettingsDestination :
        Destination(origin = Visibility.External, requestCode = 3001) {
        override fun createIntent(context: Context): Intent {
            return Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                .addCategory(Intent.CATEGORY_DEFAULT)
        }
    }

    object RateAppDestination : Destination(origin = Visibility.External, requestCode = 3006) {
        override fun createIntent(context: Context): Intent {
            // Every occurrence of .test is removed, so a.b.test becomes a.b, and that id is used
            // in both the store URI and the web URI.
            val packageId = context.packageName.replace(".test", "")
            val marketId = Uri.parse("market://details?id=$packageId")
            val marketWeb = Uri.parse("https://play.google.com/store/apps/details?id=$packageId")

            var marketIntent = Intent(Intent.ACTION_VIEW, marketId)
            var result: ResolveInfo? = null
            // This lists the activities able to view the market-scheme URI, and the ?.let skips
            // the scan if the platform-typed result is null.
            val resultList = context.packageManager.queryIntentActivities(marketIntent, 0)
            resultList?.let {
                for (ri in resultList) {
                    // The first match owned by the store package wins, and any other handler of
                    // the market scheme is ignored.
                    if (ri.activityInfo.applicationInfo.packageName == "com.android.vending") {
                        result = ri
                        break
                    }
                }
            }
            // When a match is found, the component is made explicit so the market URI opens in
            // that app. Otherwise a new ACTION_VIEW intent on the web URI is left for any browser
            // to handle.
            if (result != null) {
                val activity = result!!.activityInfo
                marketIntent.component = ComponentName(
                    activity.applicationInfo.packageName,
                    activity.name
                )
            } else {
                marketIntent = Intent(Intent.ACTION_VIEW, marketWeb)
            }

            // These flags are added after the branch, so both the store intent and the web intent
            // get them. NEW_TASK lets the intent start from a Context that is not an activity.
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)

            return marketIntent
        }
    }

    object ShareFileDestination : Destination(origin = Visibility.External, requestCode = 3004) {
        override fun createIntent(context: Context): Intent {
            // This intent has no action or data. A usable share intent comes only from
            // createIntentWithExtra or createShareFileIntent.
            return Intent()
        }

        override fun createIntentWithExtra(context: Context, extra: ActivityExtra): Intent {
            return createShareFileIntent(context, extra as ShareExtra)
        }

        fun createShareFileIntent(context: Context, extra: ShareExtra): Intent {
            // The authority is read from a string resource at call time and passed, with the
            // extra's uri, to the provider helper.
            val shareIntent =
                PicnicFileProvider.createShareIntent(
                    context,
                    context.getString(R.string.provider_authority),
                    extra.uri
                )
            // addFlags keeps any flags the helper already set and adds these two on top.
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            return shareIntent
        }
    }

    /**
     * Every target stores one of these as origin. Internal targets name this app's activity
     * classes, and External targets use system actions or other apps.
     */
    enum class Visibility {
        Internal,
        External
    }
}
