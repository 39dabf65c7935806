package app.ads.mediation

/**
 * Starts the ad SDK.
 */
interface AdSdkInitializer {
    fun initialize(config: MuteConfig, listener: InitializationListener)

    fun isInitialized(): Boolean
}
