/*
 * Transition that animates a view's rotation property from the value captured in the start scene
 * to the one in the end scene. Both capture hooks store view.rotation under the same key, and
 * createAnimator reads them back to build an ObjectAnimator.
 */
package com.dorvira.picnic.ui.common

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View
import android.view.ViewGroup
import androidx.transition.Transition
import androidx.transition.TransitionValues

/**
 * Rotation animation
 */
class RotationTransition : Transition() {
    /**
     * The class-name prefix keeps this key apart from keys that other transitions store in the
     * same values map.
     */
    private val rotationKey = RotationTransition::class.java.name + "rotation"
    private fun captureValues(transitionValues: TransitionValues) {
        transitionValues.values[rotationKey] = transitionValues.view.rotation
    }

    override fun captureStartValues(transitionValues: TransitionValues) {
        captureValues(transitionValues)
    }

    override fun captureEndValues(transitionValues: TransitionValues) {
        captureValues(transitionValues)
    }

    override fun createAnimator(sceneRoot: ViewGroup, startValues: TransitionValues?, endValues: TransitionValues?): Animator? {
        // A view present in only one scene gets no animation.
        if (startValues == null || endValues == null) {
            return null
        }
        // The casts hold because captureValues always stores a Float under this key.
        val startRotation = startValues.values[rotationKey] as Float
        val endRotation = endValues.values[rotationKey] as Float
        return ObjectAnimator.ofFloat(endValues.view, View.ROTATION, startRotation, endRotation)
    }
}
