/*
 * Closed set of ad lifecycle events, each tagged with its AdNetwork; load start and load failure
 * carry no adapter name, while success, show, show failure and dismissal also carry the adapter
 * string.
 */
package app.ads.mediation

sealed class AdEvent {
    data class LoadStart(val network: AdNetwork) : AdEvent()
    data class LoadSucceed(val adapter: String, val network: AdNetwork) : AdEvent()
    data class LoadFailed(val network: AdNetwork) : AdEvent()
    data class Showed(val adapter: String, val network: AdNetwork) : AdEvent()
    data class ShowFailed(val adapter: String, val network: AdNetwork) : AdEvent()
    data class Dismissed(val adapter: String, val network: AdNetwork) :
        AdEvent()
}
