/*
 * Gives one lazily built Firebase Remote Config instance with in-app defaults for the ad settings
 * and the camera layout flag. Boolean keys are wrapped as Switch objects that read the current
 * value on every call.
 */
package app.remoteconfig

import com.dorvira.picnic.App
import com.dorvira.picnic.R
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/**
 * The remote config, with the app's defaults set once: they hold until a fetched config is
 * activated.
 */
object RemoteConfigHelper {
    /** Rewarded views the reward dialog offers. */
    private const val RETRY_COUNT = 1L
    /** Load timeout of the ad callers (their own value is 10 s). */
    private const val TIMEOUT_MILLIS = 10_000L
    /** In seconds (ConfigValues' callers scale it by 1000): at most one full-screen ad an hour. */
    private const val BACKOFF_SECONDS = 3_600L
    /** Polls of the 30 s interstitial poller in an hour, the ad's lifetime. */
    private const val POLL_COUNT = 120L

    /**
     * Built on first access only; the map's keys come from string resources, so changing one of
     * those strings changes the key that is looked up.
     */
    private val config: FirebaseRemoteConfig by lazy {
        FirebaseRemoteConfig.getInstance().apply {
            setDefaultsAsync(
                mapOf(
                    App.getString(R.string.config_applovin_max_retry_count) to RETRY_COUNT,
                    App.getString(R.string.config_applovin_max_timeout_millis) to TIMEOUT_MILLIS,
                    App.getString(R.string.config_applovin_max_backoff_millis) to BACKOFF_SECONDS,
                    App.getString(R.string.config_applovin_max_poll_count) to POLL_COUNT,
                    App.getString(R.string.config_camera_layout) to false,
                )
            )
        }
    }

    fun getActivatedConfig(): FirebaseRemoteConfig = config

    /** An on/off setting, read from the activated config on each call. */
    class Switch(private val key: String) {
        /**
         * A key with neither a default nor an activated value reads as false.
         */
        fun isEnabled(): Boolean = getActivatedConfig().getBoolean(key)
    }

    /** On: the camera screen uses its second layout (camera_screen). */
    fun cameraLayout() = Switch(App.getString(R.string.config_camera_layout))
}
