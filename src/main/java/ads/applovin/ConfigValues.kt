/*
 * Reads AppLovin MAX retry, timeout, backoff and poll tuning values from the activated remote
 * config. Each key name comes from a string resource, so a Context is needed for every lookup.
 */
package ads.applovin

import android.content.Context
import com.dorvira.picnic.R
import app.remoteconfig.RemoteConfigHelper

object ConfigValues {
    /**
     * The config stores a Long, and toInt keeps only its low 32 bits, so a value above
     * Int.MAX_VALUE wraps.
     */
    fun getRetryCount(context: Context): Int {
        return RemoteConfigHelper.getActivatedConfig()
            .getLong(context.getString(R.string.config_applovin_max_retry_count))
            .toInt()
    }

    fun getTimeoutMillis(context: Context): Long {
        return RemoteConfigHelper.getActivatedConfig()
            .getLong(context.getString(R.string.config_applovin_max_timeout_millis))
    }

    fun getBackoffMillis(context: Context): Long {
        return RemoteConfigHelper.getActivatedConfig()
            .getLong(context.getString(R.string.config_applovin_max_backoff_millis))
    }

    fun getPollCount(context: Context): Int {
        return RemoteConfigHelper.getActivatedConfig()
            .getLong(context.getString(R.string.config_applovin_max_poll_count))
            .toInt()
    }
}
