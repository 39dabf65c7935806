/*
 * Turns every dialog request from CameraFragment's channel into one reward info dialog shown by
 * the fragment.
 */
package com.dorvira.picnic.ui.home.camera

import kotlinx.coroutines.flow.FlowCollector

internal class ShowDialogCollector(private val fragment: CameraFragment) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        handleEvent(value)
    }

    private suspend fun handleEvent(value: Unit) {
        fragment.showInfoDialog()
    }
}
