/*
 * Callbacks a photo view fires for load errors, size changes and readiness.
 */
package app.photo.render

import android.util.Size

/** What PhotoImageView reports to its host, on the main thread. */
interface PhotoStateListener {
    fun onError(msg: String)
    fun onSizeChanged(size: Size)
    fun onViewReady()
}
