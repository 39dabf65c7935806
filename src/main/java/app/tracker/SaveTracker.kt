/*
 * The companion object, named Events, gets logEvent from EventTracker and sends one FileSaved
 * event with no parameters.
 */
package app.tracker

import android.content.Context
import android.os.Bundle
import tracker.EventTracker

/** Logs that an edited photo was written to the gallery. */
class SaveTracker {
    companion object Events : EventTracker {
        fun onFileSaved(context: Context) {
            logEvent(context, "FileSaved", Bundle())
        }
    }
}
