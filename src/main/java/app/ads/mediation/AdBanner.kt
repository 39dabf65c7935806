package app.ads.mediation

import android.view.ViewGroup
import kotlinx.coroutines.flow.Flow

/**
 * A banner or MREC view: loads, is shown in a container and refreshes itself while shown.
 */
interface AdBanner {
    val eventFlow: Flow<AdEvent>

    fun pauseAutoRefresh()

    fun resumeAutoRefresh()

    fun destroy()

    fun showIn(view: ViewGroup, colorRes: Int)

    fun isReady(): Boolean

    fun load()

    fun pause() = pauseAutoRefresh()

    fun attach(view: ViewGroup, colorRes: Int) = showIn(view, colorRes)

    fun adEvents(): Flow<AdEvent> = eventFlow
}
