/*
 * Forwards start and stop events from the lifecycle owner it is registered on to an interstitial
 * ad repository, as onAppStart and onAppStop calls, and ignores all other events. getInstance
 * hands out one shared instance for the whole process.
 */
package com.dorvira.picnic.util

import ads.InterstitialAdRepository
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class AdHandlerWithAppLifeCycle private constructor(
    private val adRepository: InterstitialAdRepository
) : LifecycleEventObserver {


    private fun onAppStarted() {
        adRepository.onAppStart()
    }

    private fun onAppStopped() {
        adRepository.onAppStop()
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when(event){
            Lifecycle.Event.ON_START -> onAppStarted()
            Lifecycle.Event.ON_STOP -> onAppStopped()
            else -> {}
        }
    }

    companion object {
        @Volatile
        private var instance: AdHandlerWithAppLifeCycle? = null

        /**
         * Double-checked locking: the repository argument is used only when the instance is first
         * created, and later calls return that instance and ignore their argument.
         */
        fun getInstance(interstitialAdRepository: InterstitialAdRepository): AdHandlerWithAppLifeCycle =
            instance ?: synchronized(this) {
                instance ?: AdHandlerWithAppLifeCycle(interstitialAdRepository).also { instance = it }
            }

    }
}
