/*
 * Starts the interstitial ad handle when an observed lifecycle reaches ON_START, stops it on
 * ON_STOP, and ignores all other events. One process-wide instance is kept, built with
 * double-checked locking over a volatile field.
 */
package app.common

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.ads.mediation.AdHandle

class InterstitialLifecycleObserver private constructor(private val interstitialAdRepository: AdHandle) :
    LifecycleEventObserver {
    companion object {
        @Volatile
        private var instance: InterstitialLifecycleObserver? = null

        /**
         * Only the first call's AdHandle is used; later calls return that same instance and ignore
         * their argument, so every observed lifecycle drives the one handle.
         */
        fun obtain(interstitialAdRepository: AdHandle): InterstitialLifecycleObserver {
            return instance ?: synchronized(this) {
                instance ?: InterstitialLifecycleObserver(
                    interstitialAdRepository
                ).also { instance = it }
            }
        }
    }

    private fun startAds() {
        interstitialAdRepository.start()
    }

    private fun stopAds() {
        interstitialAdRepository.stop()
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_START -> {
                startAds()
            }
            Lifecycle.Event.ON_STOP -> {
                stopAds()
            }
            Lifecycle.Event.ON_PAUSE, Lifecycle.Event.ON_RESUME, Lifecycle.Event.ON_CREATE, Lifecycle.Event.ON_DESTROY, Lifecycle.Event.ON_ANY -> {
                //Nothing to do
            }
        }
    }

}
