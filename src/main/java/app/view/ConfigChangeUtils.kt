package app.view

import android.app.Activity
import android.content.pm.ActivityInfo
import android.content.res.Configuration

/**
 * Returns [ConfigChangeType.LOCALE] when the locale differs between the two configurations,
 * [ConfigChangeType.NONE] otherwise or when [prevConfig] is null.
 */
fun Activity.classifyConfigChange(
    prevConfig: Configuration?,
    newConfig: Configuration?,
): ConfigChangeType {
    prevConfig?.let { prevConf ->
        return when {
            // diff returns the changed ActivityInfo.CONFIG_* bits; only the locale bit matters, so
            // a rotation alone yields NONE.
            prevConf.diff(newConfig) and ActivityInfo.CONFIG_LOCALE != 0 -> ConfigChangeType.LOCALE
            else -> ConfigChangeType.NONE
        }
    }
    return ConfigChangeType.NONE
}
