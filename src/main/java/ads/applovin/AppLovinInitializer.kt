/*
 * Initializes the AppLovin SDK for MAX mediation through a single shared instance, then reports
 * completion to the caller's listener. Mute and creative-debugger settings are written to the SDK
 * settings before the SDK's initialize call. start runs this muted and, only once the SDK callback
 * fires, attaches a process-lifecycle observer for the interstitial manager.
 */
package ads.applovin

import android.app.Application
import android.content.Context
import androidx.lifecycle.ProcessLifecycleOwner
import app.common.InterstitialLifecycleObserver
import app.ads.mediation.AdSdkInitializer
import app.ads.mediation.InitializationListener
import app.ads.mediation.MuteConfig
import com.applovin.sdk.AppLovinMediationProvider
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.applovin.sdk.AppLovinSdkInitializationConfiguration
import com.dorvira.picnic.R

class AppLovinInitializer private constructor(private val context: Context) : AdSdkInitializer {
    companion object {
        private var instance: AppLovinInitializer? = null

        /**
         * Fast path returns the cached instance; otherwise the lock creates it once, and the
         * context of that first call is the one kept for all later calls.
         */
        fun getInstance(context: Context): AppLovinInitializer {
            instance?.let { return it }
            synchronized(this) {
                val i = instance ?: AppLovinInitializer(context)
                instance = i
                return i
            }
        }

        /**
         * The app's start: the SDK starts muted, then the interstitial poller runs while the app
         * is started.
         */
        fun start(app: Application) {
            // The trailing lambda is the InitializationListener, so the observer is registered
            // only after the SDK reports initialization.
            getInstance(app).initialize(MuteConfig.Builder().setMuted(true).build()) {
                ProcessLifecycleOwner.get().lifecycle
                    .addObserver(InterstitialLifecycleObserver.obtain(InterstitialAdManager.getInstance(app)))
            }
        }

        /**
         * The SDK configuration is accepted but not inspected; the listener only learns that
         * initialization finished.
         */
        private fun notifyInitialized(
            listener: InitializationListener,
            @Suppress("unused") configuration: AppLovinSdkConfiguration,
        ) {
            listener.onInitialized()
        }
    }

    override fun initialize(config: MuteConfig, listener: InitializationListener) {
        val applicationContext = context.applicationContext
        val sdkKey = applicationContext.getString(R.string.applovin_max_sdk_key)
        val initializationConfiguration = AppLovinSdkInitializationConfiguration
            .builder(sdkKey)
            .setMediationProvider(AppLovinMediationProvider.MAX)
            .build()
        val settings = AppLovinSdk.getInstance(applicationContext).settings
        settings.isMuted = config.isMuted
        settings.setCreativeDebuggerEnabled(false)
        // The SDK callback forwards to notifyInitialized, so the listener fires from the SDK's
        // completion callback, not from this method.
        AppLovinSdk.getInstance(applicationContext)
            .initialize(initializationConfiguration) { sdkConfiguration ->
                notifyInitialized(listener, sdkConfiguration)
            }
    }

    /**
     * Reads the SDK's own flag rather than tracking state here.
     */
    override fun isInitialized() = AppLovinSdk.getInstance(context.applicationContext).isInitialized
}
