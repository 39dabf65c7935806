package app.ads.mediation

/**
 * Keeps an ad unit loaded in the background: runs while the app is started, and pauses while a
 * full-screen ad is about to show, so the ad being shown is not reloaded under it.
 */
interface AdHandle {
    fun startMonitoring()

    fun stop()

    fun start() = startMonitoring()

    /** Before a full-screen ad is shown. */
    fun onShowStart() = stop()

    /** Once the ad is displayed or failed to display. */
    fun onShowEnd() = startMonitoring()

    fun onAdStart() = onShowStart()

    fun onAdEnd() = onShowEnd()

    fun onAdShowStart() = onShowStart()

    fun onAdShowEnd() = onShowEnd()

    fun prepare() = onShowStart()

    fun release() = onShowEnd()
}
