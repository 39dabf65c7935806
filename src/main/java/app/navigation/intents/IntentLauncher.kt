/*
 * One overload for each kind of caller. Each builds its intent from the Destination and passes the
 * destination's request code.
 */
package app.navigation.intents

import android.app.Activity
import androidx.core.app.ActivityOptionsCompat
import androidx.fragment.app.Fragment

/**
 * Starts a [Destination] for result under its request code, so the caller's onActivityResult can
 * tell which screen answered.
 */
object IntentLauncher {

    fun launch(activity: Activity, destination: Destination) {
        activity.startActivityForResult(destination.createIntent(activity), destination.requestCode)
    }

    fun launch(fragment: Fragment, destination: Destination) {
        // requireContext throws if the fragment is not attached.
        fragment.startActivityForResult(destination.createIntent(fragment.requireContext()), destination.requestCode)
    }

    fun launch(fragment: Fragment, destination: Destination, extra: ActivityExtra, option: ActivityOptionsCompat? = null) {
        val intent = destination.createIntentWithExtra(fragment.requireContext(), extra)
        // A null option gives a null bundle, so the activity starts without custom transition
        // options.
        fragment.startActivityForResult(intent, destination.requestCode, option?.toBundle())
    }
}
