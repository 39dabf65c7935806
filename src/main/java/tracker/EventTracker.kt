/*
 * The default logEvent ignores the context and passes the event name and params straight to
 * FirebaseLogger.
 */
package tracker

import android.content.Context
import android.os.Bundle

import app.analytics.FirebaseLogger

/**
 * The event catalogues' companions log through this; every event goes to FirebaseLogger.
 */
interface EventTracker {
    fun logEvent(context: Context, event: String, params: Bundle) {
        FirebaseLogger.logEvent(event, params)
    }
}
