/*
 * Handles each event of one shown ad for CameraFragment. Every event is first passed to the
 * fragment for logging, and then the show outcomes are acted on. Dismissed and ShowFailed cancel
 * the fragment's job, which is the coroutine running this collection, so handling ends there.
 */
package com.dorvira.picnic.ui.home.camera

import app.ads.mediation.AdEvent
import app.ads.mediation.AdHandle
import app.ads.mediation.AdType
import app.ads.settings.AdSettings
import kotlinx.coroutines.flow.FlowCollector

internal class AdStateCollector(
    private val fragment: CameraFragment,
    private val adType: AdType,
    private val adHandle: AdHandle
) : FlowCollector<AdEvent> {
    override suspend fun emit(value: AdEvent) {
        handleAdState(value)
    }

    private suspend fun handleAdState(state: AdEvent) {
        fragment.logAdResult(adType, state)

        when (state) {
            is AdEvent.Showed -> {
                // The show is recorded only on Showed, so a failed show leaves AdSettings
                // unchanged.
                AdSettings.onAdShown(adType)
                adHandle.onShowEnd()
            }

            is AdEvent.Dismissed -> {
                fragment.sendEventIfEnabled()
                fragment.job.cancel()
            }

            is AdEvent.ShowFailed -> {
                adHandle.onShowEnd()
                fragment.job.cancel()
            }

            is AdEvent.LoadFailed, is AdEvent.LoadStart, is AdEvent.LoadSucceed -> Unit
        }
    }
}
