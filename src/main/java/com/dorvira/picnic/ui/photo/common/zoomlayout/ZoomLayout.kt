/*
 * Scales every child together between 1x and 4x from pinch gestures, keeping the running scale in
 * one field and whether a pinch is active in another. handleTouch offers each event to the touch
 * listener first and otherwise to the scale detector. onTouchEvent falls back to FrameLayout's
 * handling when neither claims the event.
 */
package com.dorvira.picnic.ui.photo.common.zoomlayout

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.widget.FrameLayout

/**
 * Holds the filter preview and zooms its children with a pinch. A touch listener, when set, sees
 * each event first.
 */
class ZoomLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private var scale = 1f
    private var touchListener: OnTouchListener? = null

    /** True while a pinch is in progress. */
    var isInteracting = false
        private set

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
            isInteracting = true
            return true
        }

        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // Clamped after multiplying, so 3x with a factor of 2 becomes 4; a child added later
            // starts at 1x until the next pinch step.
            scale = (scale * detector.scaleFactor).coerceIn(1f, 4f)
            for (i in 0 until childCount) {
                getChildAt(i).scaleX = scale
                getChildAt(i).scaleY = scale
            }
            return true
        }

        override fun onScaleEnd(detector: ScaleGestureDetector) {
            isInteracting = false
        }
    })

    fun setTouchListener(listener: OnTouchListener?) {
        touchListener = listener
    }

    fun handleTouch(event: MotionEvent): Boolean {
        if (touchListener?.onTouch(this, event) == true) return true
        return scaleDetector.onTouchEvent(event) && isInteracting
    }

    override fun onTouchEvent(event: MotionEvent): Boolean = handleTouch(event) || super.onTouchEvent(event)
}
