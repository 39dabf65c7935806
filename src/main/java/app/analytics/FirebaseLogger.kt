/*
 * Sends an event name and an optional Bundle to Firebase Analytics after writing both to the
 * verbose log; logEvent only delegates to logEvent2, and instance returns the object itself.
 */
package app.analytics

import android.os.Bundle

import com.dorvira.picnic.App
import com.google.firebase.analytics.FirebaseAnalytics

import app.util.Logger2

object FirebaseLogger {
    val instance: FirebaseLogger get() = this

    fun logEvent(event: String, bundle: Bundle? = null) = logEvent2(event, bundle)

    fun logEvent2(event: String, bundle: Bundle? = null) {
        Logger2.verbose("Firebase", event + " " + bundle)
        FirebaseAnalytics.getInstance(App.getAppContext()).logEvent(event, bundle)

    }
}
