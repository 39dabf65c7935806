/*
 * Builds a share intent for an image URI obtained from MediaManager and keeps this app's own
 * activities out of the chooser. getShareUri supplies the URI that is passed to createShareIntent.
 * createShareIntent takes one of two paths by platform level: from Android Q it excludes
 * PhotoShareActivity by component, and below Q it lists the matching activities itself and leaves
 * out its own package.
 */
package com.dorvira.picnic.provider

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Parcelable
import androidx.core.content.FileProvider
import com.dorvira.camera_common.media.service.MediaContent
import com.dorvira.camera_common.media.service.MediaManager
import com.dorvira.picnic.ui.photo.share.PhotoShareActivity

class PicnicFileProvider : FileProvider() {
    // Companion object
    companion object {
        fun getShareUri(content: MediaContent): Uri? {
            // Delegates entirely to MediaManager and passes its nullable result straight through.
            return MediaManager.getInstance().getUri(content)
        }

        fun createShareIntent(context: Context, title: String, uriPath: Uri): Intent {
            val shareIntent = Intent(Intent.ACTION_SEND).setType("image/*")
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                shareIntent.putExtra(Intent.EXTRA_STREAM, uriPath)
                // The assignment replaces any flags on the intent with read permission alone, so
                // the receiving app can open uriPath.
                shareIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                val componentName = ComponentName(context, PhotoShareActivity::class.java)
                Intent.createChooser(
                    shareIntent, title
                ).putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS,
                    arrayOf(componentName)
                )
            } else {
                var intent: Intent
                // Below Q the chooser is built from explicit intents. Each resolved activity whose
                // package name does not contain this app's package name gets its own ACTION_SEND
                // intent with the stream, component and package set.
                val resolved = context.packageManager.queryIntentActivities(shareIntent, 0)
                val availableIntents = ArrayList<Intent>()
                for (resolveInfo in resolved) {
                    val packageName = resolveInfo.activityInfo.packageName
                    val intent = Intent(Intent.ACTION_SEND)
                    intent.type = "image/*"
                    if (!packageName.contains(context.packageName)) {
                        val component = ComponentName(packageName, resolveInfo.activityInfo.name)
                        intent.putExtra(Intent.EXTRA_STREAM, uriPath)
                            .setComponent(component).setPackage(packageName)
                        availableIntents.add(intent)
                    }
                }
                // The first collected intent becomes the chooser's main target and the rest go in
                // as EXTRA_INITIAL_INTENTS; for example, three matches give one main target and
                // two extra entries.
                intent = availableIntents.removeAt(0)
                val chooserIntent = Intent.createChooser(
                    intent, title
                )
                chooserIntent.putExtra(
                    Intent.EXTRA_INITIAL_INTENTS, availableIntents.toTypedArray<Parcelable?>()
                )
                chooserIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                chooserIntent
            }
        }
    }

    // Instance variables & Constants
    private val tag = PicnicFileProvider::class.java.simpleName
}
