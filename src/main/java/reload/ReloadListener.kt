/*
 * Default methods make registration a no-op and send every media change to onReload, so
 * implementers only write onReload.
 */
package reload

import listener.MediaListener

/**
 * A MediaManager listener that reloads on every media change; force is true when the folder list
 * itself was rescanned.
 */
interface ReloadListener : MediaListener {
    fun onReload(force: Boolean)

    override fun onRegistered() {
    }

    override fun onMediaChanged(allFolder: Boolean) = onReload(allFolder)
}
