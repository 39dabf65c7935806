/*
 * Zooms by scaling the view itself between 1x and 4x from pinch gestures. While scaling is
 * enabled, it takes every touch and keeps the parent from intercepting while zoomed or
 * multi-touch. When scaling is disabled, it resets to 1x and touches get the default handling.
 */
package com.dorvira.picnic.ui.photo.common.pager

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.appcompat.widget.AppCompatImageView

/**
 * A page's image: pinch to zoom while scaling is enabled; playAnimation returns it to its fitted
 * size before editing starts.
 */
class PhotoImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : AppCompatImageView(context, attrs) {

    private var scaleEnabled = true

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // The factor multiplies the current scale and is then clamped: 3.5x with a factor of
            // 1.5 gives 5.25, held at 4.
            val scale = (scaleX * detector.scaleFactor).coerceIn(1f, 4f)
            scaleX = scale
            scaleY = scale
            return true
        }
    })

    fun setScaleEnabled(enabled: Boolean) {
        scaleEnabled = enabled
        if (!enabled) resetScale()
    }

    fun resetScale() {
        scaleX = 1f
        scaleY = 1f
    }

    fun playAnimation(listener: AnimationListener) {
        // Animates back to 1x over 200 ms, with the listener's calls as the animation's start and
        // end actions.
        animate().scaleX(1f).scaleY(1f).setDuration(200L)
            .withStartAction { listener.onAnimationStart() }
            .withEndAction { listener.onAnimationEnd() }
            .start()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!scaleEnabled) return super.onTouchEvent(event)
        scaleDetector.onTouchEvent(event)
        // While zoomed in, the pager must not take the drag.
        parent?.requestDisallowInterceptTouchEvent(scaleX > 1f || event.pointerCount > 1)
        return true
    }

    interface AnimationListener {
        fun onAnimationStart()
        fun onAnimationEnd()
    }
}
